package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Connect plugin "Facebook" over the Facebook SDK: the token is the SDK's current access token,
 * and a new one comes from the SDK's login, started from the current activity. The login's end
 * reaches the plugin through its own callback (results passed to onActivityResult) or through the
 * SDK's token change. A login result the app hands to a CallbackManager of its own reaches the
 * plugin too: that manager runs the SDK's static callback for the login's request code, which the
 * plugin registers before any login starts (the SDK keeps the first one registered).
 */
public class RaveFacebookConnectPlugin extends RaveConnectPluginBase {

    private static final String TAG = RaveFacebookConnectPlugin.class.getSimpleName();
    private static final String KEY = "Facebook";
    /** The plugin the static login callback hands results to: the one initialized last. */
    private static RaveFacebookConnectPlugin sCurrent;

    private CallbackManager mCallbackManager;
    private AccessTokenTracker mTokenTracker;
    private RaveCompletionListener mPendingCallback;

    @Override
    public void initialize(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        sCurrent = this;
        // The request code is the Facebook SDK's, so it is read once the SDK is set up.
        final int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        CallbackManagerImpl.registerStaticCallback(loginRequestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return sCurrent.onActivityResult(loginRequestCode, resultCode, data);
            }
        });
    }

    @Override
    public String getKeyName() {
        return KEY;
    }

    @Override
    public String getDisplayName() {
        return KEY;
    }

    @Override
    public String getRaveAuthKey() {
        return "facebook";
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        Map<String, String> auth = new HashMap<String, String>();
        auth.put("access_token", getCurrentToken());
        auth.put("uid", getCurrentUid());
        return auth;
    }

    private static AccessToken currentAccessToken() {
        AccessToken token = FacebookSdk.isInitialized() ? AccessToken.getCurrentAccessToken() : null;
        return token != null && token.getExpires().after(new Date()) ? token : null;
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        AccessToken token = currentAccessToken();
        return type == RaveTokenType.ACCESS && token != null ? token.getToken() : null;
    }

    @Override
    public String getCurrentUid() {
        AccessToken token = currentAccessToken();
        return token != null ? token.getUserId() : null;
    }

    /**
     * Completes at once with a valid token; otherwise starts the SDK's login with the basic read
     * permissions. Cancelling the login completes with a RaveCanceledException.
     */
    @Override
    public void getNewToken(RaveCompletionListener callback) {
        if (currentAccessToken() != null) {
            callSafely(TAG, callback, null);
            return;
        }
        Activity activity = MidaLor.getManager().getCurrentActivity();
        if (activity == null) {
            callSafely(TAG, callback, new RaveException("No activity to show the Facebook login from"));
            return;
        }
        mPendingCallback = callback;
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    complete(null);
                }

                @Override
                public void onCancel() {
                    complete(new RaveCanceledException());
                }

                @Override
                public void onError(FacebookException e) {
                    complete(new RaveException(e));
                }
            });
            mTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                    if (newToken != null) {
                        complete(null);
                    }
                }
            };
        }
        mTokenTracker.startTracking();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void complete(RaveException e) {
        RaveCompletionListener callback = mPendingCallback;
        mPendingCallback = null;
        mTokenTracker.stopTracking();
        callSafely(TAG, callback, e);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logOut() {
        super.logOut();
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }
}
