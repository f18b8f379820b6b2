package com.elvitro.tabbedoutsdk.capi.response;

import java.net.URI;
import java.util.ArrayList;

/**
 * A page of results from a CAPI list endpoint: {count, next, results}.
 * The next link is null on the last page.
 */
public class PaginatedResponse<T> extends CapiResponse {

    private int count;
    private URI next;
    private ArrayList<T> results;

    public int getCount() {
        return count;
    }

    public URI getNext() {
        return next;
    }

    public ArrayList<T> getResults() {
        return results;
    }
}
