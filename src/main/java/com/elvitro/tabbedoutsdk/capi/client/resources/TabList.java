package com.elvitro.tabbedoutsdk.capi.client.resources;

import com.elvitro.tabbedoutsdk.capi.client.ApiClient;
import com.elvitro.tabbedoutsdk.capi.client.PaginatedResource;
import com.elvitro.tabbedoutsdk.capi.client.PaginatedResponse;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;

import java.io.IOException;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Provides access to the /api/v4/tabs/ endpoints.
 */
public class TabList extends PaginatedResource<Void, Tab> {
    /**
     * Constructs a new TabList Instance
     *
     * This endpoint does not require a resource id
     *
     * @param apiClient The ApiClient used for requests
     */
    public TabList(ApiClient apiClient) {
        // The path is fixed, and requests resolve against the client's base URI.
        super(apiClient.getBaseUri(), "/api/v4/tabs/", apiClient);
    }

    /**
     * Performs a GET request against the /api/v4/tabs/ endpoint filtered by key.
     * @param key The tab key
     * @return Tabs matching the given key
     * @throws IOException
     */
    public PaginatedResponse<Tab> getByKey(String key) throws IOException {
        // The filter goes to PaginatedResource.get as a parameter. The response is still paginated
        // and may hold zero or more tabs.
        HttpParams params = new BasicHttpParams();
        params.setParameter("key", key);
        return super.get(params);
    }

    /**
     * Performs a GET request against the /api/v4/tabs/ endpoint filtered by venue and tab code.
     * @param venueId The venue's id
     * @param id The tab code
     * @return Tabs having the given code at the venue.
     * @throws IOException
     */
    public PaginatedResponse<Tab> getByTabCode(long venueId, String id) throws IOException {
        HttpParams params = new BasicHttpParams();
        // Venue and code go in the same request, so a code is matched only within that venue.
        params.setParameter("venue", venueId);
        params.setParameter("code", id);
        return super.get(params);
    }

}
