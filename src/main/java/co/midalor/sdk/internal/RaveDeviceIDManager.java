package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps one random device id per install in SharedPreferences "RaveDeviceIDManager".
 */
public class RaveDeviceIDManager {

    private static final String PREFS = "RaveDeviceIDManager";
    private static final String KEY = "deviceId";

    private Context mContext;
    private String mDeviceId;

    public RaveDeviceIDManager(Context context) {
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Reads the stored id, creating and storing one on first run.
     */
    public void init() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mDeviceId = prefs.getString(KEY, null);
        if (mDeviceId == null) {
            mDeviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, mDeviceId).apply();
        }
    }

    public String getDeviceId() {
        if (mDeviceId == null) {
            init();
        }
        return mDeviceId;
    }
}
