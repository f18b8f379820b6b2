package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveLeaderboardsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreManager;
import co.midalor.sdk.internal.core.RaveLeaderboardsManagerImpl;
import co.midalor.sdk.internal.core.RaveUsersManagerImpl;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Entry point of the Rave SDK: initialization, the activity lifecycle, the session and the
 * managers. The authentication manager exists from the start, so connect plugins can be
 * registered before initializeRave.
 */
public class MidaLor {

    private static final String TAG = MidaLor.class.getSimpleName();

    /** The JSON settings file read from the app's assets, if it has one. */
    private static final String CONFIG_ASSET = "RaveSettings.json";

    public static RaveAuthenticationManager authenticationManager = new RaveAuthenticationManagerImpl(null);
    public static RaveUsersManager usersManager;
    public static RaveLeaderboardsManager leaderboardsManager;

    public static RaveSystemManager getManager() {
        return RaveSystemManager.getInstance();
    }

    /**
     * Loads the settings, builds the system, then resumes or starts the session; the listener
     * hears when the session is ready or why initialization failed.
     */
    public static void initializeRave(Context context, RaveCompletionListener listener) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        InputStream config = null;
        try {
            config = appContext.getAssets().open(CONFIG_ASSET);
        } catch (IOException e) {
            RaveLog.d(TAG, "No " + CONFIG_ASSET + " in assets");
        }
        try {
            getManager().init(appContext, config);
        } catch (Exception e) {
            RaveLog.e(TAG, "Rave initialization failed", e);
            notify(listener, e instanceof RaveException ? (RaveException) e : new RaveException(e));
            return;
        }
        usersManager = new RaveUsersManagerImpl(appContext);
        leaderboardsManager = new RaveLeaderboardsManagerImpl(appContext);
        ((RaveCoreManager) authenticationManager).setContext(appContext);
        RaveSystemManager.setIsInitializedInternal(true);
        ((RaveCoreManager) authenticationManager).onRaveInit(listener);
    }

    private static void notify(RaveCompletionListener listener, RaveException e) {
        if (listener != null) {
            listener.onComplete(e);
        }
    }

    public static void onStart(Activity activity) {
        getManager().onStart(activity);
    }

    public static void onStop(Activity activity) {
        if (RaveSystemManager.isInitializedInternal()) {
            getManager().onStop(activity);
        }
    }

    /**
     * Null until Rave is initialized and has a user.
     */
    public static RaveUser getCurrentUser() {
        return RaveSystemManager.isInitializedInternal() ? usersManager.getCurrent() : null;
    }

    public static boolean isLoggedIn() {
        return ((RaveCoreAuthentication) authenticationManager).isLoggedIn();
    }

    public static boolean isLoggedInAsGuest() {
        return isLoggedIn() && ((RaveCoreAuthentication) authenticationManager).isAnonymous();
    }

    /**
     * Logged in with an account that is not a guest's.
     */
    public static boolean isAuthenticated() {
        return isLoggedIn() && !((RaveCoreAuthentication) authenticationManager).isAnonymous();
    }

    public static boolean isOfflineMode() {
        return !isNetworkAvailable(getManager().getMediator().getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void connectTo(String pluginName, RaveCompletionListener listener) {
        authenticationManager.connectTo(pluginName, listener);
    }

    public static void logOut() {
        logOut(null);
    }

    public static void logOut(RaveCompletionListener listener) {
        authenticationManager.logOut(listener);
    }
}
