/*
 * Resolves and caches the directory path where skin files are kept.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.net.Uri;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.util.Files;

import java.io.File;

public class Constants {

    /**
     * Set by the first call and returned unchanged by later calls, whatever destDir or settings
     * they see.
     */
    private static String skinPath = null;

    public static String getSkinDefaultDirectoryPath(Context context) {
	return getSkinDefaultDirectoryPath(context, null);
    }

    public static String getSkinDefaultDirectoryPath(Context context, String destDir) {
	if (skinPath != null) {
	    return skinPath;
	}

	Uri uri = null;

	if (destDir == null) {
	    File dir = Files.getApplicationCacheDir(context);
	    destDir = dir.getAbsolutePath();
	}

	// With a scene server host set, the skin goes under scene_server_skin, otherwise
	// gg_skin_default; for example destDir /data/cache gives /data/cache/gg_skin_default.
	if (RaveSettings.get(RaveSettings.General.SceneServerHost) != null) {
	    uri = Uri.parse(destDir).buildUpon().appendPath("scene_server_skin").build();
	} else {
	    uri = Uri.parse(destDir).buildUpon().appendPath("gg_skin_default").build();
	}

	if (uri != null) {
	    skinPath = uri.getPath();
	}
	return skinPath;
    }

}
