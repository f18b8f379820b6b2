/*
 * Turns a Facebook user JSON object into an SSOSignOnResult on a background thread. It needs a
 * non-empty email, then copies the current Facebook access token and the names, and downloads the
 * large Graph profile picture by user id and resizes it. A missing user or email gives return code
 * 1 with a null result. Otherwise it gives code 0 with the result, even when the picture cannot be
 * fetched.
 */
package com.elvitro.cybetec.task;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.model.social.SSOSignOnResult;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.facebook.AccessToken;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class FacebookLoginTask extends SdkAsyncTask {

    private static final String BASE_URL_FACEBOOK_GRAPH = "https://graph.facebook.com/";
    private static final String FACEBOOK_GRAPH_QUERY_PARAMS = "/picture?type=large";
    private static final String PROPERTY_ID = "id";
    private static final String PROPERTY_FIRST_NAME = "first_name";
    private static final String PROPERTY_LAST_NAME = "last_name";
    private static final String PROPERTY_EMAIL = "email";

    private JSONObject mUser;

    public FacebookLoginTask(JSONObject mUser, SdkAsyncTaskListener callback) {
        super(callback);
        this.mUser = mUser;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // Starts at 1 so that every path without an email reports failure; only the email branch
        // switches it to 0.
        taskResult.setReturnCode(1);

        if (mUser != null) {
            // optString returns "" for an absent key, so a missing email goes to the else branch.
            String email = mUser.optString(PROPERTY_EMAIL);
            if (!TextUtils.isEmpty(email)) {

                taskResult.setReturnCode(0);
                SSOSignOnResult signOnResult = new SSOSignOnResult();

                signOnResult.setEmailAddress(email.toString());
                // The task relies on a current Facebook access token being present when it runs.
                signOnResult.setToken(AccessToken.getCurrentAccessToken().getToken());
                String firstName = !TextUtils.isEmpty(mUser.optString(PROPERTY_FIRST_NAME))
                        ? mUser.optString(PROPERTY_FIRST_NAME) : "";
                signOnResult.setFirstName(firstName);
                String lastName = !TextUtils.isEmpty(mUser.optString(PROPERTY_LAST_NAME))
                        ? mUser.optString(PROPERTY_LAST_NAME) : "";
                signOnResult.setLastName(lastName);
                String pictureUrl = BASE_URL_FACEBOOK_GRAPH + mUser.optString(PROPERTY_ID) + FACEBOOK_GRAPH_QUERY_PARAMS;

                Bitmap bitmap = null;

                if (!TextUtils.isEmpty(pictureUrl)) {
                    // The URL is built outside the try, so a malformed URL propagates as an
                    // IOException from this method instead of being logged.
                    URL imageURL = new URL(pictureUrl);
                    InputStream in = null;
                    try {
                        URLConnection conn = imageURL.openConnection();
                        // The connection is wrapped so the New Relic agent records the request.
                        conn = HttpInstrumentation.openConnection(conn);
                        in = conn.getInputStream();
                        Bitmap photo = BitmapFactoryInstrumentation.decodeStream(in);
                        bitmap = ImageUtils.getUserResizedPhoto(photo);
                    } catch (IOException e) {
                        TOLog.e(Log.getStackTraceString(e));
                    } finally {
                        // The stream is closed whether or not decoding succeeded, and a failed
                        // close is only logged.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                SdkLog.w("Error closing input stream!");
                            }
                        }
                    }
                }

                // If the download failed, the photo stays unset, but the sign-on result is still
                // returned with code 0.
                if (bitmap != null) {
                    signOnResult.setPhoto(bitmap);
                }
                taskResult.setResult(signOnResult);

            } else {
                TOLog.e("Cannot retrieve Facebook user email!");
                taskResult.setResult(null);
            }
        } else {
            TOLog.e("Cannot retrieve Facebook user");
            taskResult.setResult(null);
        }

        return taskResult;
    }
}
