/*
 * Resource variant whose responses are PaginatedResponse objects, so one result page can lead to
 * the next. The URI constructor lets PaginatedResponse build a resource directly from a page's
 * next link.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;

/*
 * A multi-object rest resource, offering methods for fetching the resource
 */
public class PaginatedResource<P, R> extends Resource {

    public PaginatedResource(URI uri, Class resultType) {
        super(uri, resultType);
    }

    public PaginatedResource(String baseUri, String path) {
        super(baseUri, path);
    }

    public PaginatedResource(String baseUri, String path, ApiClient apiClient) {
        super(baseUri, path, apiClient);
    }

    @Override
    public PaginatedResponse<R> get() throws IOException {
        // The cast holds as long as Resource.get returns the object made by buildResponse, which
        // this class overrides.
        return (PaginatedResponse<R>) super.get();
    }

    @Override
    public PaginatedResponse<R> get(HttpParams params) throws IOException {
        return (PaginatedResponse<R>) super.get(params);
    }

    @Override
    protected Response<R> buildResponse(HttpResponse response) throws IOException {
        // Passes mHttpClient along so the next page's resource is fetched with the same client.
        return new PaginatedResponse<R>(response, mResultType, mHttpClient);
    }
}
