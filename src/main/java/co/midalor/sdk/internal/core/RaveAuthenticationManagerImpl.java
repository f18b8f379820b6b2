/*
 * Manages connect plugins, registered by name, and the Rave session, whose id and state are kept
 * in RaveMetaUser. A context must be set before any session call; initializeRave does this and
 * then calls onRaveInit, which resumes a stored session or starts a guest one. Plugin sign-in and
 * connect both fetch a token from the plugin and then go through postForSession, which stores any
 * new sid and the returned user. Log-out, session invalidation and each server answer are reported
 * to one optional login-status listener.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Rave session: a guest session made for this device on first start (POST /auth/device), a
 * sign-in through a connect plugin (POST /auth/login), or a plugin identity connected to the
 * current user (POST /me/connect). Each answers {"sid"?, "user"}; a new sid replaces the
 * session. The session survives restarts in RaveMetaUser.
 */
public class RaveAuthenticationManagerImpl extends RaveCoreSupport implements RaveAuthenticationManager,
        RaveCoreAuthentication {

    protected static final String TAG = RaveAuthenticationManagerImpl.class.getSimpleName();

    /**
     * The plugin classes by the name they are registered under. They are loaded by name, so a
     * plugin whose provider library the app leaves out is only missing when registered.
     */
    private static final Map<String, String> KNOWN_PLUGINS = new HashMap<String, String>();

    static {
        KNOWN_PLUGINS.put("Facebook", "co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin");
        KNOWN_PLUGINS.put("Google+", "co.midalor.sdk.internal.plugin.RaveGplusConnectPlugin");
    }

    /**
     * The LinkedHashMap keeps registration order, so plugins are initialized and logged out in
     * that order. Registering a plugin again under the same key replaces the instance but keeps
     * its position.
     */
    private final Map<String, RaveConnectPlugin> mPlugins = new LinkedHashMap<String, RaveConnectPlugin>();
    /**
     * Stays null until setContext runs. Until then, isLoggedIn answers false and getSessionID
     * answers null.
     */
    private RaveMetaUser mMetaUser;
    private RavePluginPersistenceManager mPluginPersistenceManager;
    /**
     * Holds one listener; setLoginStatusListener replaces the previous one.
     */
    private RaveLoginStatusListener mLoginStatusListener;

    public RaveAuthenticationManagerImpl(Context context) {
        super(context);
        // With a null context, the meta user and persistence manager wait for a later setContext
        // call.
        if (context != null) {
            setContext(context);
        }
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Each call builds a new meta user and a new persistence manager over the given context.
        mMetaUser = new RaveMetaUser(context);
        mPluginPersistenceManager = new RavePluginPersistenceManager(context);
    }

    /**
     * Initializes the registered plugins, then resumes the stored session or starts a guest one.
     */
    @Override
    public void onRaveInit(RaveCompletionListener listener) {
        // Plugins registered while there was no context were not initialized at registration, so
        // they are initialized here.
        for (RaveConnectPlugin plugin : mPlugins.values()) {
            plugin.initialize(getContext());
        }
        onStart(listener);
    }

    // ******************
    // RaveAuthenticationManager
    // ******************

    @Override
    public void registerConnectPlugin(String relName) {
        // An unknown name is only logged, and the caller gets no error.
        String pluginClass = KNOWN_PLUGINS.get(relName);
        if (pluginClass == null) {
            RaveLog.e(TAG, "Unknown connect plugin " + relName);
            return;
        }
        try {
            // The plugin class needs an accessible no-argument constructor. Reflection failures
            // are logged and the plugin is not added.
            RaveConnectPlugin plugin = (RaveConnectPlugin) Class.forName(pluginClass).newInstance();
            // The plugin is stored under getKeyName, not under the registration name.
            // getConnectPlugin, connectTo and the other lookups use this key.
            mPlugins.put(plugin.getKeyName(), plugin);
            if (getContext() != null) {
                plugin.initialize(getContext());
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            RaveLog.e(TAG, "Cannot create connect plugin " + relName, e);
        }
    }

    @Override
    public Object getConnectPlugin(String identifier) {
        return mPlugins.get(identifier);
    }

    @Override
    public Collection<? extends Object> getConnectPlugins() {
        return mPlugins.values();
    }

    @Override
    public String getCurrentTokenFrom(String pluginName) {
        RaveConnectPlugin plugin = mPlugins.get(pluginName);
        return plugin != null ? plugin.getCurrentToken() : null;
    }

    @Override
    public void connectTo(String pluginName, RaveCompletionListener listener) {
        // A guest session also counts as logged in, so a guest connecting a plugin goes to
        // /me/connect rather than /auth/login.
        authenticateWith(pluginName, isLoggedIn() ? "/me/connect" : "/auth/login", listener);
    }

    @Override
    public void loginWith(String pluginName, RaveCompletionListener listener) {
        authenticateWith(pluginName, "/auth/login", listener);
    }

    /**
     * Gets the plugin's credentials (the plugin may show its sign-in), then sends the plugin's
     * auth dictionary to the server under its auth key.
     */
    private void authenticateWith(String pluginName, final String path, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = mPlugins.get(pluginName);
        if (plugin == null) {
            // A missing plugin is reported through the listener, not thrown.
            callSafely(TAG, listener, new RaveException("Connect plugin " + pluginName + " is not registered"));
            return;
        }
        plugin.getNewToken(new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                // Plugin errors such as a cancelled sign-in reach the listener unchanged, and no
                // request is sent.
                if (exception != null) {
                    callSafely(TAG, listener, exception);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    // The body holds "source" (the auth key), "device_id" and every dictionary
                    // entry. putOpt skips null keys and values, and a dictionary entry named
                    // "source" or "device_id" overwrites the earlier value.
                    body.put("source", plugin.getRaveAuthKey());
                    body.put("device_id", MidaLor.getManager().getDeviceIdManager().getDeviceId());
                    Map<String, ?> auth = plugin.getRaveAuthDictionary();
                    if (auth != null) {
                        for (Map.Entry<String, ?> entry : auth.entrySet()) {
                            body.putOpt(entry.getKey(), entry.getValue());
                        }
                    }
                } catch (JSONException e) {
                    callSafely(TAG, listener, new RaveException(e));
                    return;
                }
                postForSession(path, body, listener);
            }
        });
    }

    @Override
    public void fetchConnectStateOf(String pluginName, RaveConnectStateListener listener) {
        RaveConnectPlugin plugin = mPlugins.get(pluginName);
        if (plugin == null) {
            // The listener is answered synchronously, with no server call.
            listener.onComplete(false, null, new RaveException("Connect plugin " + pluginName + " is not registered"));
            return;
        }
        String token = plugin.getCurrentToken();
        // The plugin counts as connected when it holds a current token; that token is passed
        // along.
        listener.onComplete(token != null, token, null);
    }

    /**
     * The third-party state is the plugin's own connect state.
     */
    @Override
    public void fetchThirdPartyInfo(String pluginName, RaveConnectStateListener listener) {
        fetchConnectStateOf(pluginName, listener);
    }

    /**
     * Logs every plugin out, ends the session, and starts a new guest session.
     */
    @Override
    public void logOut(RaveCompletionListener listener) {
        // Plugins are logged out and the stored session is cleared before a new guest session
        // starts. The caller's listener hears the result of the guest login, not of the logout.
        for (RaveConnectPlugin plugin : mPlugins.values()) {
            plugin.logOut();
        }
        mMetaUser.clear();
        fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, null);
        loginAsGuest(listener);
    }

    @Override
    public void setLoginStatusListener(RaveLoginStatusListener listener) {
        mLoginStatusListener = listener;
    }

    // ******************
    // RaveCoreAuthentication
    // ******************

    @Override
    public boolean isAnonymous() {
        // isLoggedInAsGuest combines this check with isLoggedIn.
        return "anonymous".equals(mMetaUser.getState());
    }

    @Override
    public boolean isLoggedIn() {
        // Only checks that a session id is stored locally; the server is not asked.
        return mMetaUser != null && mMetaUser.getSessionId() != null;
    }

    @Override
    public RavePluginPersistenceManager getPluginPersistenceManager() {
        return mPluginPersistenceManager;
    }

    @Override
    public void onStart(RaveCompletionListener listener) {
        // A stored session is reused without a server call, and the listener is told success at
        // once.
        if (isLoggedIn()) {
            fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
            callSafely(TAG, listener, null);
        } else {
            loginAsGuest(listener);
        }
    }

    /**
     * The session is gone on the server; it is ended here too and a new one starts on the next
     * start.
     */
    @Override
    public void invalidSID(RaveCompletionListener listener) {
        // Unlike logOut, no guest session starts here, and the plugins keep their tokens.
        mMetaUser.clear();
        fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT, null);
        callSafely(TAG, listener, null);
    }

    @Override
    public RaveMetaUser getMetaUser() {
        return mMetaUser;
    }

    @Override
    public String getSessionID() {
        return mMetaUser != null ? mMetaUser.getSessionId() : null;
    }

    @Override
    public void onUserUpdated(User currentUserDao, RaveCompletionListener listener) {
        // Keeps the session id while taking the rave id and state from the user. A state other
        // than "anonymous" makes isAnonymous false.
        mMetaUser.set(currentUserDao.getUuid(), mMetaUser.getSessionId(), currentUserDao.getState());
        callSafely(TAG, listener, null);
    }

    @Override
    public void didNetworkChange(RaveCompletionListener listener) {
        // After a network change, onStart resumes a stored session or otherwise requests a new
        // guest session.
        onStart(listener);
    }

    /** POST /me/devices {"device_id", "push_token"}. */
    @Override
    public void registerDeviceId(String pushToken, final RaveCompletionListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", MidaLor.getManager().getDeviceIdManager().getDeviceId());
            body.put("push_token", pushToken);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }
        getServerGateway().queueRequest(getServerGateway().createJSONPOSTRequest("/me/devices", body,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject data, RaveException err) {
                        // The response data is ignored; only the error reaches the listener.
                        callSafely(TAG, listener, err);
                    }
                }));
    }

    @Override
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status, RaveException e) {
        if (mLoginStatusListener != null) {
            // Listener exceptions are caught and logged, so the session flow continues past them.
            try {
                mLoginStatusListener.onLoginStatusChanged(status, e);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling login status listener", t);
            }
        }
    }

    // ******************
    // Sessions
    // ******************

    /** POST /auth/device {"device_id", "app_uuid"}: a guest session for this device. */
    private void loginAsGuest(RaveCompletionListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", MidaLor.getManager().getDeviceIdManager().getDeviceId());
            // app_uuid is the ApplicationID setting, one of the settings checkRequiredSettings
            // requires.
            body.put("app_uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }
        postForSession("/auth/device", body, listener);
    }

    private void postForSession(String path, JSONObject body, final RaveCompletionListener listener) {
        getServerGateway().queueRequest(getServerGateway().createJSONPOSTRequest(path, body,
                new RaveServerGateway.RaveServerJSONResponseHandler() {
                    @Override
                    public void onResponse(JSONObject data, RaveException err) {
                        // On a server error, the listener gets ERROR status and the meta user is
                        // not touched.
                        if (err != null) {
                            fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.ERROR, err);
                            callSafely(TAG, listener, err);
                            return;
                        }
                        try {
                            // A new session id is stored first, with the previous user still in the
                            // meta user, so saveToCurrentUser compares the new user with it.
                            String sid = getJSONString(data, "sid");
                            // A response without a sid keeps the current session id.
                            if (sid != null) {
                                mMetaUser.set(mMetaUser.getRaveId(), sid, mMetaUser.getState());
                            }
                            // A response without "user" throws JSONException, so the listener gets
                            // the wrapped error and no LOGGED_IN status.
                            UserParseResult result = parseUser(new User(), data.getJSONObject("user"));
                            saveToCurrentUser(result.user, null, false);
                        } catch (JSONException e) {
                            callSafely(TAG, listener, new RaveException(e));
                            return;
                        }
                        // LOGGED_IN is fired before the caller's listener is called.
                        fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN, null);
                        callSafely(TAG, listener, null);
                    }
                }));
    }
}
