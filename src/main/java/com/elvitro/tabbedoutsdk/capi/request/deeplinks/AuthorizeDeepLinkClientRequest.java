package com.elvitro.tabbedoutsdk.capi.request.deeplinks;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * CAPI Request for authorizing client id tab session with deep links processing .
 */
public class AuthorizeDeepLinkClientRequest extends CapiRequest {

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("session_id")
    private String sessionId;

    private String url;

    /**
     * Constructor for request.
     *
     * @param clientId  Client id.
     * @param sessionId Session id.
     * @param url       Deep link url
     */
    public AuthorizeDeepLinkClientRequest(String clientId, String sessionId, String url) {
        this.clientId = clientId;
        this.sessionId = sessionId;
        this.url = url;
    }

    @Override
    public HttpResponse getResponse() throws IOException {
        HttpPost loginPost = new HttpPost(getRequestURI("/api/v4/deep-links/"));

        // The request object is serialized with its explicit class; the id fields go out as
        // client_id and session_id.
        loginPost.setEntity(new StringEntity(mGson.toJson(this, AuthorizeDeepLinkClientRequest.class)));

        readResponseDataAndStatusCode(mClient.post(loginPost));

        // The raw HTTP response is returned and the body is left for the caller to interpret.
        return getHttpResponse();
    }
}
