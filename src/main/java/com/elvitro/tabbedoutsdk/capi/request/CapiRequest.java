/*
 * Base for API requests: it holds an HTTP client and a Gson set up for Date values, and records
 * the status code, body and raw response of the last call. readResponseDataAndStatusCode must run
 * first, because shouldTryToParseResponse and setErrorFromHttpResponse read the state it stores.
 * setErrorFromHttpResponse turns the status, the reason phrase and the response's error message
 * into an error code on a CapiResponse.
 */
package com.elvitro.tabbedoutsdk.capi.request;

import com.elvitro.tabbedoutsdk.capi.CapiHttpClient;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybetec.util.typeadapters.DateTypeAdapter;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CapiRequest {
    public static final int MAX_TIMES_TO_TRY_TO_REPORT_EVENT_TO_CAPI = 3;

    protected static final int DEFAULT_REFRESH_TIME_MILLIS = 1000;
    protected static final int MAX_ATTEMPTS_TO_RECEIVE_RESPONSE = 60;

    protected HttpResponse mHttpResponse;
    protected String mResponseData;
    /**
     * Transient fields are skipped by Java serialization and, by default, by Gson.
     */
    protected transient int statusCode;
    protected transient CapiHttpClient mClient = new CapiHttpClient();
    /**
     * HTML escaping is off, so characters such as < and & are written as they are; nullSafe lets
     * Date fields read and write JSON null.
     */
    protected transient Gson mGson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Date.class, new DateTypeAdapter().nullSafe())
            .create();

    public void setHttpClient(CapiHttpClient httpClient) {
        mClient = httpClient;
    }

    protected String getRequestURI(String serviceBaseUrl) throws IOException {
        String servicePath = serviceBaseUrl;
        return HttpUtils.generateCybeTecURI(servicePath);
    }

    protected void readResponseDataAndStatusCode(HttpResponse response) throws IOException {
        mHttpResponse = response;
        statusCode = response.getStatusLine().getStatusCode();

        HttpEntity httpEntity = response.getEntity();
        // A response without an entity leaves the body as an empty string rather than null;
        // otherwise the body is decoded as UTF-8.
        mResponseData = httpEntity == null ? "" : EntityUtils.toString(httpEntity, "UTF-8");
    }

    public int getStatusCode() {
        return statusCode;
    }

    protected boolean shouldTryToParseResponse() {
        // Besides 2xx, a 400 is parsed too, so its body can fill the CapiResponse whose error
        // message setErrorFromHttpResponse then maps: 204 and 400 give true, 302 and 404 give
        // false.
        return (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) || statusCode == HttpStatus.SC_BAD_REQUEST;
    }

    protected void setErrorFromHttpResponse(CapiResponse capiResponse) {

        if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_MULTIPLE_CHOICES) {
            capiResponse.setErrorCode(0);
        } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
            capiResponse.setErrorCode(1203);
        } else if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            adjustErrorCodeIfNeeded(capiResponse);
        } else if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
            if (capiResponse != null
                    && mHttpResponse != null
                    && mHttpResponse.getStatusLine() != null) {
                capiResponse.setErrorMessage(mHttpResponse.getStatusLine().getReasonPhrase());
                capiResponse.setErrorCode(statusCode);
            }

            adjustErrorCodeIfNeeded(capiResponse);
        }
    }

    private void adjustErrorCodeIfNeeded(CapiResponse capiResponse) {
        // Matching ignores case; a null response or message leaves the code as it was, and any
        // other message becomes 1501.
        if (capiResponse != null && capiResponse.getErrorMessage() != null) {
            if (capiResponse.getErrorMessage().equalsIgnoreCase("INVALID_CREDENTIALS")) {
                capiResponse.setErrorCode(1203);
            } else if (capiResponse.getErrorMessage().equalsIgnoreCase("BAD_SSO_RESPONSE")) {
                capiResponse.setErrorCode(1203);
            } else if (capiResponse.getErrorMessage().equalsIgnoreCase("USER_NOT_FOUND")) {
                capiResponse.setErrorCode(1504);
            } else if (capiResponse.getErrorMessage().equalsIgnoreCase("USERNAME_TAKEN")) {
                capiResponse.setErrorCode(1503);
            } else {
                capiResponse.setErrorCode(1501);
            }
        }
    }

    /**
     * Sends the request and returns what it got; each request overrides this with its parsed
     * response type. The base returns the raw HTTP response of the last call.
     */
    public Object getResponse() throws IOException {
        return mHttpResponse;
    }

    public HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    protected String getModifiedUrl(final String url) {
        String modifiedUrl = url;

        if (!modifiedUrl.startsWith(CapiRequestUrl.PROTOCOL_HTTPS) && modifiedUrl.startsWith(CapiRequestUrl.PROTOCOL_HTTP)) {
            modifiedUrl = CapiRequestUrl.PROTOCOL_HTTPS + modifiedUrl.substring(CapiRequestUrl.PROTOCOL_HTTP.length());
        }

        return modifiedUrl;
    }

    public void setTimeouts(int requestTimeout, int soTimeout) {
        // Timeouts are in milliseconds, and the new parameter object carries only these two
        // values.
        HttpParams httpParameters  = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, requestTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
        mClient.setParams(httpParameters);
    }
}
