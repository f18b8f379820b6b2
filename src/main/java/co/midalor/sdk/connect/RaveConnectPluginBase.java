/*
 * Gives connect plugins a default base in which most provider hooks do nothing or answer null,
 * false or an immediate success, so a subclass overrides only what its provider supports. Shared
 * state is the lastKnownReadiness flag plus plugin data kept by the core authentication's plugin
 * persistence manager under getKeyName(): cached tokens, the friends-sync choice and the last sync
 * time. checkReadiness runs a chain of gates (logged in, current user, connect-state fetch,
 * connected ID, token, UID match) and records the outcome in the flag. Activity launches go
 * through the top scene view or a proxy activity whose result is routed back to onActivityResult,
 * and the callSafely overloads keep listener exceptions away from plugin code.
 */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.ui.ProxyResultListener;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.util.logger.RaveLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RaveConnectPluginBase implements RaveConnectPlugin {
    private static final String TAG = "RaveConnectPlugin";

    /**
     * Cleared by logOut and by every failing readiness gate, and set to the UID-match result
     * otherwise, so getLastKnownReadiness reports the outcome of the last check without starting a
     * new one.
     */
    protected boolean lastKnownReadiness = false;

    public void initialize(Context context) {
    }

    /**
     * Attempt to complete an incomplete token pair or fetch new credentials
     */
    @Override
    public void getNewToken(final RaveCompletionListener callback) {
        // The default reports success at once with no error; callback is dereferenced without a
        // null check, so it must not be null.
        callback.onComplete(null);
    }


    /**
     * Get the token of the given type for this provider if available
     *
     * @return The token
     */
    public String getCurrentToken(RaveConnectPlugin.RaveTokenType type) {
        // With no override this always yields null, so getCurrentToken() is null and
        // checkReadiness stops at its "no token" gate.
        return null;
    }

    /**
     * Get the access token for this provider if available
     *
     * @return The Access Token
     */
    public String getCurrentToken() {
        // Routes through the typed overload, so a subclass that overrides only that overload also
        // changes this method.
        return getCurrentToken(RaveTokenType.ACCESS);
    }

    /**
     * Clear auth for provider
     */
    public void logOut() {
        // The flag is reset before the persisted data is cleared, so readiness reads false at once
        // even before another check runs; the cast requires the authentication manager to be a
        // RaveCoreAuthentication or a ClassCastException is thrown.
        lastKnownReadiness = false;

        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().clearPluginData(getKeyName());
    }

    /**
     * Does this provider allow for scene-specific share pop-outs to display / allow posting to the provider?
     *
     * @return boolean value indicating if the provider allows scene-specific share pop-outs to display / allow posting to the provider
     */
    public boolean supportsShare() {
        return false;
    }

    /**
     * Posts a share message
     *
     * @param ids      The IDs of users that should receive this message
     * @param subject  The title of the message
     * @param message  The content of the message
     * @param callback The callback to receive responses
     */
    public void share(List<String> ids, String subject, String message, final RaveConnectPluginShareRequestsListener callback) {
    }

    /**
     * Does this provider allow for scene-specific share pop-outs to allow posting to wall?
     *
     * @return boolean value indicating if the provider allows scene-specific share pop-outs to allow posting to wall
     */
    public boolean supportsPost() {
        return false;
    }

    /**
     * Posts a message
     *
     * @param subject    The title of the message
     * @param message    The content of the message
     * @param pathToFile The absolute path to the file of the screenshot / image for the post
     * @param callback   The callback to receive success feedback
     */
    public void post(String subject, String message, String pathToFile, RaveCompletionListener callback) {
    }

    /**
     * Does this provider allow for external friend finding?
     *
     * @return boolean value indicating if the provider allows external friend finding
     */
    public boolean supportsExternalContacts() {
        return false;
    }

    /**
     * Does this provider support a specific share install with an external token?
     *
     * @return boolean value indicating if the provider supports share install with an external token
     */
    public boolean supportsShareInstalled() {
        return false;
    }

    /**
     * Fetches a list of friends from the provider
     *
     * @param callback A callback to receive the response
     */
    public void fetchExternalContacts(RaveContactsManager.RaveContactsListener callback) {
    }

    public String getShareInstallId() {
        return null;
    }

    public void useTokenForRaveUpgrade(String connectRequestResponse) {

    }

    public boolean hasMigratableTokenData() {
        return false;
    }

    /**
     * Completes at once with no error, in line with hasMigratableTokenData and
     * supportsTokenMigration answering false; cb must not be null.
     */
    public void attemptTokenMigration(RaveCompletionListener cb) {
        cb.onComplete(null);
    }

    public boolean supportsTokenMigration() {
        return false;
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        return null;
    }

    @Override
    public String getRaveAuthKey() {
        return null;
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject protocolMessage) throws JSONException {
        return null;
    }


    public void setAchievementKeyMap(Map<String, String> entries) {

    }

    public void mirrorUnlockAchievement(String achievementKey, RaveCompletionListener cb) {

    }

    public void setLeaderboardKeyMap(Map<String, String> entries) {

    }

    @Override
    public void mirrorSubmitScore(String key, float score, RaveCompletionListener cb) {

    }

    public String getThirdPartySource() {
        return null;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Both lookups happen first, and the top non-dialog scene view wins over the current
        // activity when both exist.
        final Activity activity = MidaLor.getManager().getCurrentActivity();
        final SceneContextView v = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        if (v != null) {
            v.getSceneContext().startActivityForResult(intent, requestCode);
        } else {
            // With neither a scene view nor a current activity there is nothing to launch from, so
            // an unchecked exception reaches the caller.
            if (activity == null) {
                throw new RuntimeException("No context available!");
            } else {
                // Create a proxy activity for the sole purpose of tracking a result
                RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
                    // Each result the proxy delivers is forwarded to this plugin, whatever its
                    // request code, but the listener removes itself only when the code matches the
                    // one it was registered for.
                    @Override
                    public void onActivityResult(int activityRequestCode, int resultCode, Intent data) {
                        RaveConnectPluginBase.this.onActivityResult(activityRequestCode, resultCode, data);
                        if (requestCode == activityRequestCode) {
                            RaveSceneContext.removeProxyResultListener(this);
                        }
                    }
                });
                // The listener is added before the proxy starts, so it is already in place when
                // the result comes back.
                RaveSceneContext.startProxyActivityForResult(activity, intent, requestCode);
            }
        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, final int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        // Mirrors startActivityForResult: scene view first, then a proxy activity with a
        // self-removing result listener, and an unchecked exception when no context exists.
        final Activity activity = MidaLor.getManager().getCurrentActivity();
        final SceneContextView v = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        if (v != null) {
            v.getSceneContext().startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        } else {
            if (activity == null) {
                throw new RuntimeException("No context available!");
            } else {
                // Create a proxy activity for the sole purpose of tracking a result
                RaveSceneContext.addProxyResultListener(new ProxyResultListener() {
                    @Override
                    public void onActivityResult(int activityRequestCode, int resultCode, Intent data) {
                        RaveConnectPluginBase.this.onActivityResult(activityRequestCode, resultCode, data);
                        if (requestCode == activityRequestCode) {
                            RaveSceneContext.removeProxyResultListener(this);
                        }
                    }
                });
                RaveSceneContext.startProxyIntentSenderForResult(MidaLor.getManager().getCurrentActivity(), intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
            }
        }
    }

    /**
     *
     * Check to see if the installed SDK is within a valid range
     *
     * @param currentSDKVersion The installed SDK version
     * @param lowerBound Use 0.0.0 for unlimited
     * @param upperBound The latest verified version
     */
    protected void checkSDKVersion(String currentSDKVersion, String lowerBound, String upperBound) {
        // All three strings go through versionToInt, so they share its format rules; for example
        // current "4.2.1" against bounds "4.0.0" and "4.1.9" gives 4002001, which passes the lower
        // bound and exceeds 4001009, so only a warning is logged.
        int currentInt = versionToInt(currentSDKVersion);
        int lower = versionToInt(lowerBound);
        int upper = versionToInt(upperBound);

        if (currentInt < lower) {
            // Falling below the minimum is fatal, while exceeding the verified maximum only logs;
            // the message shows the converted integer, not the original string.
            throw new RuntimeException(getKeyName() + " SDK version [" + currentInt + "] is below minimum supported version of [" + lowerBound + "]");
        }

        if (currentInt > upper) {
            RaveLog.w(TAG, getKeyName() + " SDK version [" + currentInt + "] is newer than the latest verified version of [" + upperBound + "]");
        }
    }

    /**
     * Drops any pre-release suffix after the first hyphen, then weights major by 1,000,000, minor
     * by 1000 and patch by 1; "5.3.2-beta" becomes 5003002 and "5" becomes 5000000. Ordering is
     * exact only while minor and patch stay below 1000, and a non-numeric part throws
     * NumberFormatException.
     */
    protected int versionToInt(String versionString) {
        int versionInt = 0;
        String[] preReleaseSplit = versionString.split("\\-");
        String versionOnly = preReleaseSplit[0];
        String parts[] = versionOnly.split("\\.");
        versionInt += Integer.parseInt(parts[0]) * 1000000;
        if (parts.length > 1) {
            versionInt += Integer.parseInt(parts[1]) * 1000;
        }
        if (parts.length > 2) {
            versionInt += Integer.parseInt(parts[2]);
        }
        return versionInt;
    }

    /**
     * A null callback is skipped, and any Throwable from the listener is logged under key rather
     * than thrown, so a failing listener cannot break the plugin's own flow.
     */
    protected void callSafely(String key, RaveCompletionListener callback, RaveException exception) {
        if (callback != null) {
            try {
                callback.onComplete(exception);
            } catch (Throwable t) {
                RaveLog.e(key, "Error calling onComplete for listener " + callback.getClass().getName(), t);
            }
        }
    }

    /**
     * Same guarding as the completion overload, for readiness listeners that also receive the
     * ready flag.
     */
    protected void callSafely(String key, boolean isReady, RaveAuthenticationManager.RaveReadinessListener callback, RaveException error) {
        if (callback != null) {
            try {
                callback.onComplete(isReady, error);
            } catch (Throwable t) {
                RaveLog.e(key, "Error calling onComplete for listener " + callback.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String key, RaveUsersManager.RaveUsersListener callback, List<RaveUser> users, RaveException exception) {
        if (callback != null) {
            try {
                callback.onComplete(users, exception);
            } catch (Throwable t) {
                RaveLog.e(key, "Error calling onComplete for listener " + callback.getClass().getName(), t);
            }
        }
    }

    protected void callSafely(String key, RaveContactsManager.RaveContactsListener callback, List<Object> contacts, RaveException exception) {
        if (callback != null) {
            try {
                callback.onComplete(contacts, exception);
            } catch (Throwable t) {
                RaveLog.e(key, "Error calling onComplete for listener " + callback.getClass().getName(), t);
            }
        }
    }

    /**
     * Tokens are stored per provider key and per uid, so one plugin can hold tokens for several
     * accounts.
     */
    protected void cacheToken(String uid, String token) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().cacheToken(getKeyName(), uid, token);
    }

    protected String getCachedToken(String uid) {
        return ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getCachedToken(getKeyName(), uid);
    }

    @Override
    public boolean getLastKnownReadiness() {
        return lastKnownReadiness;
    }

    /**
     * Each failing gate sets the flag to false and answers false with no error; only the final
     * UID-match step can pass an error to the callback.
     */
    public void checkReadiness(final RaveAuthenticationManager.RaveReadinessListener callback) {
        RaveLog.d(TAG, "Checking readiness of " + getDisplayName());
        if (!MidaLor.isLoggedIn()) {
            RaveLog.d(TAG, "Not ready - not logged in");
            lastKnownReadiness = false;
            callSafely(TAG, false, callback, null);
        } else {
            final RaveUser user = MidaLor.getCurrentUser();
            if (user == null) {
                RaveLog.d(TAG, "Not ready - no user");
                lastKnownReadiness = false;
                callSafely(TAG, false, callback, null);
            } else {
                // The decision inside uses the user captured before the fetch, together with
                // getConnectedId and getCurrentToken, once the connect state has been fetched for
                // this provider key.
                RaveAuthentication.fetchConnectStateOf(getKeyName(), new RaveAuthenticationManager.RaveConnectStateListener() {
                    @Override
                    public void onComplete(boolean raveHasToken, String id, RaveException error) {
                        // In the base class getThirdPartySource is null, so this gate fails unless
                        // a subclass supplies a source.
                        if (getConnectedId(user) == null) {
                            RaveLog.d(TAG, "Not ready - no connected ID");
                            lastKnownReadiness = false;
                            callSafely(TAG, false, callback, null);
                        } else if (getCurrentToken() == null) {
                            RaveLog.d(TAG, "Not ready - no token");
                            lastKnownReadiness = false;
                            callSafely(TAG, false, callback, null);
                        } else {
                            RaveLog.d(TAG, "Checking for UID match");
                            checkTokenUidMatchesRaveId(new UIDMatchListener() {
                                @Override
                                public void onCompletion(boolean matches, RaveException error) {
                                    RaveLog.d(TAG, "Matches = " + matches);
                                    lastKnownReadiness = matches;
                                    callSafely(TAG, matches, callback, error);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * The default treats any token as matching and marks the plugin ready; subclasses that can
     * compare the token owner with the Rave user override this.
     */
    protected void checkTokenUidMatchesRaveId(UIDMatchListener cb) {
        lastKnownReadiness = true;
        cb.onCompletion(true, null);
    }

    /**
     * The source only acts as a switch here: when it is non-null the user's third-party ID is
     * returned as is.
     */
    protected String getConnectedId(RaveUser raveUser) {
        if (getThirdPartySource() == null)
            return null;
        else
            return raveUser.getThirdPartyId();
    }

    public boolean isServiceAvailable() {
        return true;
    }

    @Override
    public void syncFriends(RaveCompletionListener cb) {
        // The default records the current time as the last sync and then completes with no error,
        // so getLastFriendsSyncDate is non-null after any call.
        saveLastFriendsSyncDate();
        callSafely(TAG, cb, null);
    }

    @Override
    public String getCurrentUid() {
        return null;
    }

    /**
     * Storing an explicit boolean is what moves getFriendsSyncState away from DEFAULT.
     */
    public void setFriendsSyncEnabled(boolean shouldSync) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(getKeyName(), "ShouldSyncFriends", shouldSync);
    }

    public RaveConnectPlugin.RaveFriendsSyncState getFriendsSyncState() {
        RaveConnectPlugin.RaveFriendsSyncState state;
        // Checking for the key first separates "never set" (DEFAULT) from an explicit false
        // (DISABLED); the false fallback below is never used, because the key is known to exist.
        boolean hasKey = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().containsPluginData(getKeyName(), "ShouldSyncFriends");

        if (!hasKey)
            state = RaveConnectPlugin.RaveFriendsSyncState.DEFAULT;
        else {
            boolean shouldSync = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataBoolean(getKeyName(), "ShouldSyncFriends", false);
            state = shouldSync ? RaveConnectPlugin.RaveFriendsSyncState.ENABLED : RaveConnectPlugin.RaveFriendsSyncState.DISABLED;
        }

        return state;
    }

    @Override
    public Date getLastFriendsSyncDate() {
        // -1 marks "never synced" and becomes a null Date; any other value is read as milliseconds
        // since the epoch, matching what saveLastFriendsSyncDate writes.
        long time = ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().getPluginDataLong(getKeyName(), "LastFriendsSync", -1L);

        return time == -1L ? null : new Date(time);
    }

    protected void saveLastFriendsSyncDate() {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().savePluginData(getKeyName(), "LastFriendsSync", new Date().getTime());
    }

    /**
     * The persistence manager moves data stored under v2Key to this plugin's current key name.
     */
    protected void migrateV2TokenStorage(String v2Key) {
        ((RaveCoreAuthentication) MidaLor.authenticationManager).getPluginPersistenceManager().migrateFromV2(getKeyName(), v2Key);
    }

    /**
     * Callback for checkTokenUidMatchesRaveId; checkReadiness passes matches on as the readiness
     * result and error to its listener.
     */
    public interface UIDMatchListener {
        public void onCompletion(boolean matches, RaveException error);
    }
}
