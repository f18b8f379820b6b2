/*
 * Google+ connect plugin that gets an OAuth access token for the account connected through Google
 * Play services. getNewToken stores the pending listener and either fetches at once, when the
 * client is already connected, or starts a connect whose onConnected runs fetchToken. A background
 * task reads the account name and token, and onPostExecute stores them or handles the failure. A
 * resolvable connection failure or a recoverable auth error opens a screen, and its result comes
 * back through onActivityResult, which connects again or fetches again. Completed requests end in
 * complete, which clears the pending listener and calls it; the token and account stay in fields
 * until logOut.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.util.logger.RaveLog;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Connect plugin "Google+" over Google Play services: connects a GoogleApiClient with the Plus
 * API, then gets an OAuth token for the signed-in account. Sign-in and consent screens are
 * started through the plugin base and come back through onActivityResult.
 */
public class RaveGplusConnectPlugin extends RaveConnectPluginBase implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = RaveGplusConnectPlugin.class.getSimpleName();
    private static final String KEY = "Google+";
    /**
     * The space joins the two scopes after the oauth2: prefix, so getToken returns one token
     * covering Plus login and email.
     */
    private static final String SCOPE = "oauth2:" + Scopes.PLUS_LOGIN + " " + Scopes.EMAIL;
    /**
     * Two separate request codes let onActivityResult tell the resolution screen from the consent
     * screen and ignore results meant for others.
     */
    private static final int REQUEST_CODE_RESOLVE = 0x6a01;
    private static final int REQUEST_CODE_AUTH = 0x6a02;

    private Context mContext;
    private GoogleApiClient mClient;
    /**
     * Only one request is tracked at a time; complete reads this field and clears it.
     */
    private RaveCompletionListener mPendingCallback;
    private String mAccountName;
    /**
     * Set only by a successful fetch and cleared by logOut; the getters return it as it stands.
     */
    private String mToken;

    @Override
    public void initialize(Context context) {
        // The application context is kept, not the caller's, so the client and getToken do not
        // hold on to an activity.
        mContext = context.getApplicationContext();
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
        return "gplus";
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        Map<String, String> auth = new HashMap<String, String>();
        // Both values are null before the first successful fetch and after logOut.
        auth.put("access_token", mToken);
        auth.put("uid", mAccountName);
        return auth;
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        return type == RaveTokenType.ACCESS ? mToken : null;
    }

    @Override
    public String getCurrentUid() {
        return mAccountName;
    }

    @Override
    public void getNewToken(RaveCompletionListener callback) {
        // A second call before completion replaces the listener, so only the latest caller is
        // told.
        mPendingCallback = callback;
        // The client is built once, on first use, and reused; this plugin is registered for both
        // connection callbacks.
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }
        if (mClient.isConnected()) {
            fetchToken();
        } else if (!mClient.isConnecting()) {
            mClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Each connect, including one made again after a resolution, leads to a fresh token fetch.
        fetchToken();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; the pending listener waits for a later connect or failure.
        RaveLog.d(TAG, "Connection suspended: " + cause);
    }

    /**
     * A failure Play services can resolve (e.g. picking an account) shows its screen; any other
     * ends the request with the failure's code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                // The screen is started through the plugin base, and its answer comes back to
                // onActivityResult with REQUEST_CODE_RESOLVE.
                startIntentSenderForResult(result.getResolution().getIntentSender(), REQUEST_CODE_RESOLVE, null, 0, 0, 0);
                return;
            } catch (IntentSender.SendIntentException | RuntimeException e) {
                RaveLog.e(TAG, "Cannot start the Google+ resolution", e);
            }
        }
        // Reached when there is no resolution or starting the screen failed; the request ends with
        // the result's error code.
        complete(RaveException.exception(result.getErrorCode(), "Google+ connection failed"));
    }

    /**
     * GoogleAuthUtil.getToken blocks, so it runs off the main thread.
     */
    private void fetchToken() {
        new AsyncTask<Void, Void, Object>() {
            // Holds the account name read in the background until success, so the plugin's fields
            // change together with the token.
            private String mAccount;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    mAccount = Plus.AccountApi.getAccountName(mClient);
                    return GoogleAuthUtil.getToken(mContext, mAccount, SCOPE);
                } catch (IOException | GoogleAuthException e) {
                    // Exceptions are returned, not thrown, so onPostExecute can branch on the
                    // result's type on the main thread.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // A String means success; UserRecoverableAuthException is a GoogleAuthException
                // and so is tested before the general case.
                if (result instanceof String) {
                    mAccountName = mAccount;
                    mToken = (String) result;
                    // The fields and the cache are set before complete, so the listener already
                    // sees the new token through getCurrentToken.
                    cacheToken(mAccountName, mToken);
                    complete(null);
                } else if (result instanceof UserRecoverableAuthException) {
                    try {
                        // Shows the consent screen; its answer returns with REQUEST_CODE_AUTH and
                        // starts another fetch.
                        startActivityForResult(((UserRecoverableAuthException) result).getIntent(), REQUEST_CODE_AUTH);
                    } catch (RuntimeException e) {
                        complete(new RaveException(e));
                    }
                } else {
                    // Any other result, such as an IOException or a GoogleAuthException that
                    // cannot be recovered, ends the request with it wrapped.
                    complete(new RaveException((Exception) result));
                }
            }
        }.execute();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for request codes it did not start, so other handlers can claim them.
        if (requestCode != REQUEST_CODE_RESOLVE && requestCode != REQUEST_CODE_AUTH) {
            return false;
        }
        // Any result other than RESULT_OK, for example the user backing out, ends the request as
        // cancelled.
        if (resultCode != Activity.RESULT_OK) {
            complete(new RaveCanceledException());
        } else if (requestCode == REQUEST_CODE_RESOLVE) {
            // After the failure is resolved, connecting again leads to onConnected and a new
            // fetch.
            mClient.connect();
        } else {
            fetchToken();
        }
        return true;
    }

    private void complete(RaveException e) {
        // The field is cleared before the call, so a later completion for the same request finds
        // no listener.
        RaveCompletionListener callback = mPendingCallback;
        mPendingCallback = null;
        callSafely(TAG, callback, e);
    }

    /**
     * Forgets the token and disconnects, so the next connect asks Play services again.
     */
    @Override
    public void logOut() {
        super.logOut();
        mToken = null;
        mAccountName = null;
        // Only a connected client is disconnected; the built client is kept and reused by the next
        // getNewToken.
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }
}
