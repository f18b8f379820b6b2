/*
 * Describes one REST resource as a URI plus a result class. get builds a GET for the URI, adds
 * every stored header and any params, and runs it through mHttpClient. It then wraps the reply in
 * a Response that parses the body into mResultType. Only setHttpClient assigns mHttpClient in this
 * class.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpParams;

/*
 * A rest resource at one URI, offering methods for fetching it
 */
public class Resource {

    protected URI mUri;
    protected Class mResultType;
    protected HttpClient mHttpClient;
    /**
     * Starts empty, so get works without setHeaders; setHeaders replaces this list with the
     * caller's own.
     */
    protected ArrayList<Header> mHeaders = new ArrayList<Header>();

    public Resource(URI uri, Class resultType) {
        mUri = uri;
        mResultType = resultType;
    }

    /**
     * The result type is the last type argument of the subclass, e.g. Tab for
     * PaginatedResource&lt;Void, Tab&gt;.
     */
    public Resource(String baseUri, String path) {
        this(URI.create(baseUri + path), null);
        // Reads the generic superclass of the runtime class, so only a subclass with type
        // arguments gets a result type; a plain Resource keeps null.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) superclass).getActualTypeArguments();
            // Only a concrete class is taken: for PaginatedResource<Void, List<Tab>> the last
            // argument is a parameterized type, so mResultType stays null.
            if (arguments[arguments.length - 1] instanceof Class) {
                mResultType = (Class) arguments[arguments.length - 1];
            }
        }
    }

    public Resource(String baseUri, String path, ApiClient apiClient) {
        this(baseUri, path);
        // Runs after the result type is resolved, so configureResource receives a complete
        // resource.
        apiClient.configureResource(this);
    }

    public void setHttpClient(HttpClient httpClient) {
        mHttpClient = httpClient;
    }

    public void setHeaders(ArrayList<Header> headers) {
        mHeaders = headers;
    }

    public Response get() throws IOException {
        return get(null);
    }

    /**
     * GETs the URI with the headers set; the params, when given, go on the request.
     */
    public Response get(HttpParams params) throws IOException {
        HttpGet request = new HttpGet(mUri);
        for (Header header : mHeaders) {
            request.addHeader(header);
        }
        if (params != null) {
            // Params are applied only when given; otherwise the request keeps its own.
            request.setParams(params);
        }
        return buildResponse(mHttpClient.execute(request));
    }

    /**
     * Protected so subclasses can return another kind of Response for the same HTTP reply.
     */
    protected Response buildResponse(HttpResponse response) throws IOException {
        return new Response(response, mResultType);
    }
}
