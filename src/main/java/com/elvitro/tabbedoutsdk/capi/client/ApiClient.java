/*
 * Holds a base URI, an HttpClient and a set of optional authentication headers, and hands the
 * client plus a header list to Resource objects through configureResource. The authenticate
 * methods only store headers, so they take effect on resources configured after the call. The JSON
 * Content-Type header is set in the constructor and starts every header list.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Basic client for communicating with a RESTful api
 */
public class ApiClient {
    /**
     * Starts as the client from getDefaultHttpClient and can be swapped with setHttpClient;
     * resources configured earlier keep the client they were given.
     */
    protected HttpClient mHttpClient;
    protected Header mContentTypeHeader;

    protected Header mTokenHeader;
    protected Header mClientIdHeader;
    protected Header mClientSecretHeader;

    protected Header mDeviceIdHeader;


    protected String mBaseUri;

    /**
     * Milliseconds, longer than the values in CapiHttpClient: 60000 waiting for data and 10000 to
     * connect.
     */
    public final static int SOCKET_TIMEOUT = 60000;
    public final static int CONNECTION_TIMEOUT = 10000;

    public ApiClient(String baseUri) {
        mHttpClient = getDefaultHttpClient();
        mContentTypeHeader = new BasicHeader("Content-Type", "application/json");
        mBaseUri = baseUri;
    }

    public void authenticateClient(String clientId, String clientSecret) {
        mClientIdHeader = new BasicHeader("CLIENT_ID", clientId);
        mClientSecretHeader = new BasicHeader("CLIENT_SECRET", clientSecret);
    }

    public void authenticateUser(String token) {
        // The token is concatenated as is, so a null token yields the value "Bearer null".
        mTokenHeader = new BasicHeader("Authorization", "Bearer " + token);
    }

    public void authenticateDevice(String deviceID) {
        mDeviceIdHeader = new BasicHeader("UDID", deviceID);
    }

    public String getBaseUri() {
        return mBaseUri;
    }

    public void setHttpClient(HttpClient httpClient) {
        mHttpClient = httpClient;
    }

    /**
     * Configure the passed resource with the apiClient's HttpClient and headers
     *
     * @param resource
     * @return resource - The resource after being configured
     */
    protected Resource configureResource(Resource resource) {
        resource.setHttpClient(mHttpClient);
        // getHeaders builds a new list on each call, so headers set later by the authenticate
        // methods do not reach a resource configured now.
        resource.setHeaders(getHeaders());

        return resource;
    }

    protected ArrayList<Header> getHeaders() {
        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(mContentTypeHeader);

        if (mClientIdHeader != null) {
            headers.add(mClientIdHeader);
        }

        if (mClientIdHeader != null) {
            headers.add(mClientSecretHeader);
        }

        if (mTokenHeader != null) {
            headers.add(mTokenHeader);
        }

        if (mDeviceIdHeader != null) {
            headers.add(mDeviceIdHeader);
        }

        return headers;
    }


    protected HttpClient getDefaultHttpClient() {
        // Timeout parameters are set on a fresh BasicHttpParams and installed with setParams,
        // replacing the client's default parameters.
        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

        httpClient.setParams(params);

        return httpClient;
    }

}
