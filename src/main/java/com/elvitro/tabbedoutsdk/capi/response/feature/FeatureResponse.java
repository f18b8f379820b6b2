/*
 * Holds feature entries in a list that starts empty and can be extended from an array or replaced
 * by another list.
 */
package com.elvitro.tabbedoutsdk.capi.response.feature;

import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the response containing feature data
 */

public class FeatureResponse extends CapiResponse {
    private List<Feature> results;

    public FeatureResponse() {
        this.results = new ArrayList<Feature>();

    }

    public List<Feature> getResults() {
        return this.results;
    }

    /**
     * Appends rather than replaces: two calls with two items each leave four entries.
     */
    public void setResults(Feature[] results) {
        for (int i = 0; i < results.length; i++) {
            this.results.add(results[i]);
        }
    }

    public void setResults(List<Feature> results) {
        this.results = results;
    }
}
