/*
 * Keeps one current-user object in step with the signed-in id and the server, and tells registered
 * observers when user data changes. getCurrent reads the id from the authentication manager's meta
 * user, then rebuilds or refreshes the object from the me manager's cache. updateCurrent and
 * pushProfilePicture install a callback on the me manager before starting its request, and that
 * callback copies the returned User into the current user. pushUserChanges sends a PUT to /me and
 * applies the parsed reply.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.util.logger.RaveLog;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveUsersManagerImpl extends RaveCoreSupport implements RaveUsersManager, RaveCoreUsers {

    protected static final String TAG = RaveUsersManagerImpl.class.getName();

    /**
     * Reused across calls so callers holding it see refreshes; set to null or replaced when the
     * signed-in id is absent or differs.
     */
    protected RaveUserImpl currentUser;

    /**
     * A HashSet, so registering an equal observer twice keeps one entry; this class offers no way
     * to remove one.
     */
    protected Set<RaveCurrentUserObserver> userObservers = new HashSet<>();

    public RaveUsersManagerImpl(Context context) {
        super(context);
    }

    @Override
    public RaveUserImpl getCurrent() {
        assertInitialized();

        // The cast requires the authentication manager to also implement RaveCoreAuthentication,
        // or it throws ClassCastException.
        RaveMetaUser metaUser = ((RaveCoreAuthentication) MidaLor.authenticationManager).getMetaUser();
        String uuid = metaUser != null ? metaUser.getRaveId() : null;

        // With no signed-in id the cached object is dropped and null is returned.
        if (uuid == null) {
            RaveLog.d(TAG, "uuid is null");
            currentUser = null;
        }
        if (uuid != null) {
            // The held wrapper belongs to a different id, so it is discarded rather than refreshed
            // with another account's data.
            if (currentUser != null && !uuid.equals(currentUser.getRaveId())) {
                currentUser = null;
            }
            User cachedUser = MidaLor.getManager().getMeManager().getCache().loadUserByUuid(uuid);
            // With no cache record currentUser is left as is: null right after an id change,
            // otherwise the previous data for the same id.
            if (cachedUser == null) {
                RaveLog.i(TAG, "No cached user for uuid [" + uuid + "]");
            }
            if (cachedUser != null) {
                if (currentUser == null) {
                    currentUser = new RaveUserImpl(cachedUser);
                } else {
                    currentUser.setUserData(cachedUser);
                }
            }
        }
        return currentUser;

    }

    private void setUpdateCurrentUserListener(final RaveCompletionListener listener) {
        // Must be installed before the me manager's request starts so its result reaches this
        // callback, as updateMe and pushProfilePicture do.
        MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int operationCode, Object o) {
                // A result that is not a User is ignored and the listener is not called.
                if (! (o instanceof User)) return;
                User user = (User) o;

                if (currentUser != null) {
                    currentUser.setUserData(user);
                } else {
                    currentUser = new RaveUserImpl(user);
                }

                saveToCurrentUser(user, null, false);
                callSafely(TAG, listener, null);
            }

            @Override
            public void error(int errorCode, String message) {
                callSafely(TAG, listener, createException(errorCode, message));
            }
        });
    }

    @Override
    public void updateCurrent(final RaveCompletionListener listener) {
        assertInitialized();

        String thirdPartySource = RaveSettings.get(RaveSettings.General.ThirdPartySource);
        // An unset or empty source goes straight to /me; otherwise third-party info is fetched
        // first, and an error there reaches the listener and no /me request is made.
        if (thirdPartySource == null || "".equals(thirdPartySource)) {
            updateMe(listener);
        } else {
            MidaLor.authenticationManager.fetchThirdPartyInfo(thirdPartySource, new RaveAuthenticationManager.RaveConnectStateListener() {
                @Override
                public void onComplete(boolean connected, String token, RaveException e) {
                    if (e != null) {
                        callSafely(TAG, listener, e);
                    } else {
                        updateMe(listener);
                    }
                }
            });
        }
    }

    private void updateMe(final RaveCompletionListener listener) {
        setUpdateCurrentUserListener(listener);
        MidaLor.getManager().getMeManager().getMe();
    }

    @Override
    public void pushUserChanges(RaveUserChanges changes, final RaveCompletionListener listener) {
        // putOpt skips null values, so only fields set in changes are sent; with only email set
        // the body is {"user":{"email":...}}.
        JSONObject postObject = new JSONObject();
        JSONObject postUser = new JSONObject();
        try {
            postUser.putOpt("display_name", changes.displayName);
            postUser.putOpt("name", changes.realName);
            postUser.putOpt("email", changes.email);
            postUser.putOpt("gender", changes.gender);
            // The birthdate is converted with toServerDate only when present.
            postUser.putOpt("birthdate", (changes.birthdate == null) ? null : toServerDate(changes.birthdate));
            postObject.put("user", postUser);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }
        JsonObjectRequest req = getServerGateway().createJSONPUTRequest("/me", postObject, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject data, RaveException err) {
                if (err != null) {
                    callSafely(TAG, listener, err);
                } else {
                    try {
                        // A reply without a user object throws JSONException, which the catch
                        // below reports to the listener.
                        JSONObject userData = data.getJSONObject("user");
                        UserParseResult result = parseIntoCurrentUser(userData);
                        saveToCurrentUser(result.user, result.changeSet, false);
                        // err is null on this path, so the listener receives success.
                        callSafely(TAG, listener, err);
                    } catch (JSONException e) {
                        callSafely(TAG, listener, new RaveException(e));
                    }
                }
            }
        });
        // The response is handled asynchronously by the handler above.
        getServerGateway().queueRequest(req);

    }

    @Override
    public void pushProfilePicture(String uploadSourcePath, final RaveCompletionListener listener) {
        assertInitialized();

        // The callback is installed first so the updated User returned after the upload refreshes
        // currentUser and reaches the listener.
        setUpdateCurrentUserListener(listener);
        MidaLor.getManager().getMeManager().postProfileImage(uploadSourcePath);
    }

    @Override
    public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
        userObservers.add(observer);
    }

    @Override
    public void fireUserDataChanged(Collection<String> keys) {
        // Iterating a copy lets observers register others while being notified without
        // ConcurrentModificationException; newly added ones are not called in this round.
        Set<RaveCurrentUserObserver> copy = new HashSet<>(userObservers);
        for (RaveCurrentUserObserver obs : copy) {
            // A throw from one observer is logged and the remaining observers are still called.
            try {
                obs.userChanged(keys);
            } catch (Throwable t) {
                RaveLog.e(TAG, "There was an exception calling RaveUserObserver ["+obs+"]", t);
            }
        }
    }

}
