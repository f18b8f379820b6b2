/*
 * On a background thread, asks Google auth for an OAuth2 token that covers Plus login, profile and
 * email-read for the account signed in on the GoogleApiClient. It then builds an SSOSignOnResult
 * from the current Plus person, with the account name as the email, the token, the given and
 * family names, and an enlarged profile photo when there is one. Most failures leave return code 0
 * with a null result. When user consent is needed, it sets code 20001 and launches the recovery
 * intent under mRcSignIn, so the answer returns to that activity.
 */
package com.elvitro.cybetec.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.model.social.SSOSignOnResult;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class GooglePlusLoginTask extends SdkAsyncTask {

    /**
     * The "oauth2:" prefix tells GoogleAuthUtil that the rest of the string is a space-separated
     * list of scopes.
     */
    private static final String AUTH_TYPE = "oauth2:";
    private static final String SCOPE_READ_EMAIL = "https://www.googleapis.com/auth/plus.profile.emails.read";

    private GoogleApiClient mGoogleApiClient;
    private int mRcSignIn;
    private Context mContext;

    public GooglePlusLoginTask(Context context, GoogleApiClient googleApiClient, int rcSignIn, SdkAsyncTaskListener callback) {
        super(callback);
        this.mGoogleApiClient = googleApiClient;
        this.mRcSignIn = rcSignIn;
        this.mContext = context;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        taskResult.setReturnCode(0);
        try {
            String scope = "https://www.googleapis.com/auth/plus.login profile " + SCOPE_READ_EMAIL;
            // getToken does network work and blocks, which is why it runs in processInBackground.
            // It throws UserRecoverableAuthException when the user has to grant consent.
            String token = GoogleAuthUtil.getToken(mContext, Plus.AccountApi.getAccountName(mGoogleApiClient), AUTH_TYPE + scope);
            if (token == null) {
                taskResult.setResult(null);
            } else if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

                SSOSignOnResult signOnResult = new SSOSignOnResult();
                signOnResult.setEmailAddress(Plus.AccountApi.getAccountName(mGoogleApiClient));
                signOnResult.setToken(token);
                // Null given or family names become empty strings.
                String firstName = currentPerson.getName().getGivenName() == null ? "" : currentPerson.getName().getGivenName();
                signOnResult.setFirstName(firstName);
                String lastName = currentPerson.getName().getFamilyName() == null ? "" : currentPerson.getName().getFamilyName();
                signOnResult.setLastName(lastName);
                String photoUrl = "";

                if (currentPerson.hasImage()) {
                    photoUrl = currentPerson.getImage().getUrl();
                    // For example, "...photo.jpg?sz=50" becomes "...photo.jpg?sz=512". A URL
                    // without that exact query is left unchanged.
                    photoUrl = photoUrl.replace("?sz=50", "?sz=512");
                }

                Bitmap bitmap = null;

                // photoUrl stays empty when the person has no image, which skips the download.
                if (!TextUtils.isEmpty(photoUrl)) {
                    URL imageURL = new URL(photoUrl);
                    InputStream in = null;
                    try {
                        URLConnection conn = imageURL.openConnection();
                        conn = HttpInstrumentation.openConnection(conn);
                        in = conn.getInputStream();
                        Bitmap photo = BitmapFactoryInstrumentation.decodeStream(in);
                        bitmap = ImageUtils.getUserResizedPhoto(photo);
                    } catch (IOException e) {
                        TOLog.e(Log.getStackTraceString(e));
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                                SdkLog.e(e.toString());
                            }
                        }
                    }
                }
                // A failed photo download does not fail the sign-on; the photo is just left unset.
                if (bitmap != null) {
                    signOnResult.setPhoto(bitmap);
                }

                taskResult.setResult(signOnResult);

            } else {
                taskResult.setResult(null);
            }

        } catch (IOException e) {
            // The digit prefixes 1 to 4 in these logs show which catch branch fired.
            TOLog.e("1" + Log.getStackTraceString(e));
            taskResult.setResult(null);
        } catch (UserRecoverableAuthException authException) {
            // This catch must come before GoogleAuthException because UserRecoverableAuthException
            // is a subclass of it.
            TOLog.e("2" + Log.getStackTraceString(authException));
            taskResult.setResult(null);
            // Code 20001 marks the consent-required case apart from other failures. The next line
            // casts mContext, so mContext must be a BaseActivity.
            taskResult.setReturnCode(20001);
            ((BaseActivity)mContext).startActivityForResult(authException.getIntent(), mRcSignIn);
        } catch (GoogleAuthException authEx) {
            TOLog.e("3" + Log.getStackTraceString(authEx));
            taskResult.setResult(null);
        } catch (Exception e) {
            TOLog.e("4" + Log.getStackTraceString(e));
            taskResult.setResult(null);
        }

        return taskResult;
    }
}
