package co.midalor.sdk.internal.util;

import android.content.Context;

import java.io.File;

/**
 * Provides methods used for files operations.
 * <p/>
 */
public class Files {

    /**
     * Returns file name extension, if file name does not have extension
     * then empty string is returned.
     *
     * @param fileName the name of file which extension required to be returned
     * @return the extension of file
     */
    public static String getFileExtension(String fileName) {
        Preconditions.checkNotNull(fileName);

        final File file = new File(fileName);
        fileName = file.getName();
        final int dotIndex = fileName.lastIndexOf('.');
        return (dotIndex == -1) ? "" : fileName.substring(dotIndex + 1);
    }

    /**
     * Returns directory which can be used for cache.
     * <p/>
     * Trying to return {@link Context#getExternalCacheDir()} at first,
     * but it's not guaranteed to be available all the time
     * then returns {@link Context#getCacheDir()}.
     * <p/>
     * Probably directory can be not existed, caller is responsible for checking.
     *
     * @param context {@code Context} to get directory
     * @return the directory which can be used for cache
     */
    public static File getApplicationCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (isCacheDirExists(dir)) {
            return dir;
        } else {
            dir = context.getCacheDir();
        }

        if (isCacheDirExists(dir)) {
            return dir;
        } else {
            dir = context.getExternalFilesDir(null);
        }

        return isCacheDirExists(dir) ? dir : context.getFilesDir();
    }

    private static boolean isCacheDirExists(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return true;
    }
}
