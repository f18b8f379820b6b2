/*
 * Sends an authorization check for a deep link client, using the client id, session id and URL
 * given to the constructor, and reduces the HTTP reply to a Boolean task result. Only status 201
 * yields true and any other status yields false. An IOException from the request propagates out of
 * processInBackground.
 */
package com.elvitro.tabbedoutsdk.task.deeplinks;

import com.elvitro.tabbedoutsdk.capi.request.deeplinks.AuthorizeDeepLinkClientRequest;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Request to check if deep link client id is whitelisted
 */
public class CheckDeepLinkClientIdTask extends SdkAsyncTask {
    private String mClientId;
    private String mSessionId;
    private String mUrl;

    public interface Executor {
        void execute();
    }

    public CheckDeepLinkClientIdTask(String mClientId, String mSessionId, String mUrl, SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mClientId = mClientId;
        this.mSessionId = mSessionId;
        this.mUrl = mUrl;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // The params varargs are ignored; every input comes from the fields set in the
        // constructor.
        AuthorizeDeepLinkClientRequest deepLinkClientRequest = new AuthorizeDeepLinkClientRequest(mClientId, mSessionId, mUrl);
        HttpResponse response = deepLinkClientRequest.getResponse();

        // 201 is the sole accepted status, so even a 200 reply produces false.
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 201) {
            taskResult.setResult(true);
        } else {
            taskResult.setResult(false);
        }
        return taskResult;
    }
}
