/*
 * Reads the whole stream as UTF-8 and parses it as one JSON object. Each top-level key is copied
 * into RaveSettings, overwriting any earlier value. Non-array values are stored as their
 * String.valueOf text, so 30 becomes "30" and true becomes "true".
 */
package co.midalor.sdk.internal.config;

import android.content.Context;

import co.midalor.sdk.RaveSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a JSON object of settings, {"RaveSettings.General.ServerURL": "...", ...}, into
 * RaveSettings. A list value is stored comma separated. A null stream loads nothing.
 */
public class JsonSettingsLoader {

    private Context mContext;
    private InputStream mStream;

    public JsonSettingsLoader(Context context, InputStream configStream) {
        mContext = context;
        mStream = configStream;
    }

    public void loadSettings() throws IOException, JSONException {
        // A null stream means the app has no settings asset.
        if (mStream == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = mStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The loader closes the stream even when reading fails.
            mStream.close();
        }
        // Invalid JSON throws here, before any setting is written.
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    // ["a","b"] becomes "a,b", which getAsList splits back into two items. An
                    // empty array becomes "".
                    joined.append(i > 0 ? "," : "").append(array.getString(i));
                }
                value = joined;
            }
            RaveSettings.set(key, String.valueOf(value));
        }
    }
}
