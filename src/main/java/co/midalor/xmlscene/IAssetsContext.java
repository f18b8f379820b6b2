package co.midalor.xmlscene;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a scene's files (scene XML, style sheets) are read from.
 */
public interface IAssetsContext {
    public InputStream open(Context context, String path) throws IOException;
}
