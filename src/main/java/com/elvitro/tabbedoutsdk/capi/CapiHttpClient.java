/*
 * Extends the Apache HTTP client with fixed timeouts and three verb helpers that share one flow:
 * add default headers, log a clone of the request, execute through HttpInstrumentation, then copy
 * the response into one whose body is buffered, log it and return it. Buffering lets the same body
 * be read by the logging call and again by the caller. Default headers come from HttpUtils using
 * the application context held by SdkConfigController, so that controller must be set up before
 * any request.
 */
package com.elvitro.tabbedoutsdk.capi;

import android.util.Log;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Manager for allowing authenticate HTTP requests to be sent with timeouts already set
 */
public class CapiHttpClient extends DefaultHttpClient {
    /**
     * Milliseconds: 5000 to establish a connection and 10000 of socket inactivity while waiting
     * for data.
     */
    public static final int TIMEOUT_CONNECTION = 5000;
    public static final int TIMEOUT_SOCKET = 10000;
    /**
     * When true, addHeadersToRequest appends the HttpUtils headers to each request sent through
     * put, post or get.
     */
    private boolean mAddDefaultHeaders = true;
    
    public CapiHttpClient() {
        // Timeouts are applied in the constructor so each instance starts with them.
        super();
        setTimeout();
    }

    /**
     * Executes HTTP request using the appropriate method (instrumented or not)
     *
     * @param request - The HTTP request to execute
     * @return HTTP response from the API
     * @throws IOException
     */
    public HttpResponse executeRequest(HttpUriRequest request) throws IOException {
        if (this instanceof HttpClient) {
            // Passing the client to HttpInstrumentation.execute lets the instrumentation library
            // record the call while it still runs on this client.
            return HttpInstrumentation.execute((HttpClient) this, request);
        } else {
            return super.execute(request);
        }
    }

    /*
     * Executes PUT and buffers the response
     * return a new HTTPResponse object whose entity can be read again
     */
    public HttpResponse put(HttpPut request) throws IOException {
        addHeadersToRequest(request);
        try {
            // The request is logged from a clone; if cloning fails, the stack trace is logged and
            // the request is still sent.
            SdkLog.i(HttpUtils.getRequestAsString(((HttpPut) request.clone()), true));
        } catch (CloneNotSupportedException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        HttpResponse response = executeRequest(request);

        // The original response is replaced by the buffered copy, so callers should only use the
        // returned object.
        BasicHttpResponse resp = getReusableResponse(response);

        SdkLog.i(HttpUtils.getResponseAsString(resp, true));

        return resp;
    }

    /*
     * Executes POST and buffers the response
     * return a new HTTPResponse object whose entity can be read again
     */
    public HttpResponse post(HttpPost request) throws IOException {
        addHeadersToRequest(request);
        try {
            SdkLog.i(HttpUtils.getRequestAsString(((HttpPost) request.clone()), true));
        } catch (CloneNotSupportedException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        HttpResponse response = executeRequest(request);

        BasicHttpResponse resp = getReusableResponse(response);

        SdkLog.i(HttpUtils.getResponseAsString(resp, true));

        return resp;
    }

    /**
     * Same flow as put and post, for GET requests.
     */
    public HttpResponse get(HttpGet request) throws IOException {
        addHeadersToRequest(request);
        try {
            SdkLog.i(HttpUtils.getRequestAsString(((HttpGet) request.clone()), true));
        } catch (CloneNotSupportedException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        HttpResponse response = executeRequest(request);

        BasicHttpResponse resp = getReusableResponse(response);

        SdkLog.i(HttpUtils.getResponseAsString(resp, true));

        return resp;
    }


    protected void addHeadersToRequest(HttpUriRequest request) {
        if (mAddDefaultHeaders) {
            List<BasicHeader> headers = HttpUtils.getHttpHeaders(SdkConfigController.getInstance().getAppContext());

            for (BasicHeader header : headers) {
                // addHeader appends, so a header already on the request with the same name is kept
                // alongside the new one.
                request.addHeader(header);
            }
        }
    }


    protected void setTimeout() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
        // setParams replaces the whole parameter set with one holding only the two timeouts.
        setParams(params);
    }

    private BasicHttpResponse getReusableResponse(HttpResponse response) throws IOException {
        // BufferedHttpEntity reads a non-repeatable body fully into memory; a response without a
        // body keeps a null entity.
        HttpEntity entity = response.getEntity() == null ? null : new BufferedHttpEntity(response.getEntity());
        // Only the status line, headers and entity are carried over to the new response.
        BasicHttpResponse resp = new BasicHttpResponse(response.getStatusLine());
        resp.setHeaders(response.getAllHeaders());
        resp.setEntity(entity);
        return resp;
    }
}
