package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.RaveAuthenticationManager;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Connect plugins must implement this interface to provide third-party tokens and state to Rave
 *
 */

public interface RaveConnectPlugin {
    /**
     * Selects which token getCurrentToken(RaveTokenType) returns in the base class; the
     * no-argument getCurrentToken() asks for ACCESS.
     */
    public static enum RaveTokenType {
        ACCESS,
        SECRET
    }


    /**
     * DEFAULT means no preference has been stored yet. ENABLED and DISABLED reflect a stored
     * choice.
     */
    public static enum RaveFriendsSyncState {
        DEFAULT,
        ENABLED,
        DISABLED
    }

    /**
     * Result of mapConnectResponse. In the base class that method returns null rather than an
     * instance.
     */
    public static class ConnectState {
        public boolean isConnected;
        public String userId;
    }

    /**
     * Get the access token for this provider if available
     */
    public String getCurrentToken();

    /**
     * Fetch new credentials for this provider
     */
    public void getNewToken(RaveCompletionListener callback);

    /**
     * Initialize this plugin - called when plugin is first loaded
     */
    public void initialize(Context context);

    /**
     * Log out of this provider
     */
    public void logOut();

    /**
     * Map a connect response to a ConnectState structure
     * @throws org.json.JSONException
     */
    public ConnectState mapConnectResponse(JSONObject protocolMessage) throws JSONException;

    public String getThirdPartySource();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onStart(Activity activity);

    void mirrorSubmitScore(String rLeaderBoard, float score, RaveCompletionListener cb);

    Map<String, ?> getRaveAuthDictionary();

    String getDisplayName();

    void startActivityForResult(Intent ravePivot, int requestCode);

    void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask,
                                    int flagsValues, int extraFlags) throws IntentSender.SendIntentException;

    /**
     * Returns the result cached by the last checkReadiness or logOut without performing a new
     * check.
     */
    public boolean getLastKnownReadiness();
    /**
     * Reports readiness through the listener instead of a return value, because the check may wait
     * on a connect-state fetch.
     */
    public void checkReadiness(RaveAuthenticationManager.RaveReadinessListener cb);

    public boolean isServiceAvailable();

    public void useTokenForRaveUpgrade(String token);

    public void attemptTokenMigration(RaveCompletionListener cb);

    public boolean hasMigratableTokenData();

    void syncFriends(RaveCompletionListener cb);

    String getCurrentUid();

    RaveFriendsSyncState getFriendsSyncState();

    Date getLastFriendsSyncDate();

    String getRaveAuthKey();

    public String getKeyName();
}
