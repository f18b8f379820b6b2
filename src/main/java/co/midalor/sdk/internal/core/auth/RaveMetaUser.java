package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in Rave user as the session knows it: rave id, session id and account state, kept in
 * SharedPreferences "RaveMetaUser" so a restart resumes the session.
 */
public class RaveMetaUser {

    private static final String PREFS = "RaveMetaUser";

    private final SharedPreferences mPrefs;

    public RaveMetaUser(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getRaveId() {
        return mPrefs.getString("raveId", null);
    }

    public String getSessionId() {
        return mPrefs.getString("sid", null);
    }

    public String getState() {
        return mPrefs.getString("state", null);
    }

    public void set(String raveId, String sessionId, String state) {
        mPrefs.edit().putString("raveId", raveId).putString("sid", sessionId).putString("state", state).apply();
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
