/*
 * Request body for a device-metrics call, built by MetricsClientImpl and read through getters. It
 * holds the action string, the caller's payload map, a timestamp, and five optional fields filled
 * from payload keys. Gson writes two of those fields under snake_case names.
 */
package com.elvitro.tabbedoutsdk.capi.client.metrics;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MetricsRequest extends CapiRequest {

    /**
     * Holds the action, which may have a query string appended by the client; getAction returns
     * this field.
     */
    private String url;
    private HashMap data;
    private String timestamp;

    @SerializedName("tab_code")
    private String tabCode;

    @SerializedName("venue_id")
    private Long venueId;

    private String started;
    private String completed;
    private String error;

    public MetricsRequest(String url, HashMap data, String timestamp) {
        super();
        this.url = url;
        // Stores the caller's map itself, not a copy, so later changes to that map, such as the
        // client's key removals, show through getData.
        this.data = data;
        this.timestamp = timestamp;
    }

    /**
     * Used when there is no payload: data and all optional fields stay null.
     */
    public MetricsRequest(String action, String timestamp) {
        this.url = action;
        this.timestamp = timestamp;
    }

    public String getAction() {
        return url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public HashMap getData() {
        return data;
    }

    public String getTabCode() {
        return tabCode;
    }

    public void setTabCode(String tabCode) {
        this.tabCode = tabCode;
    }

    public Long getVenueId() {
        return venueId;
    }

    /**
     * Takes a primitive long, so the field stays boxed and getVenueId returns null until this is
     * called.
     */
    public void setVenueId(long venueId) {
        this.venueId = venueId;
    }

    public String getStarted() {
        return started;
    }

    public void setStarted(String started) {
        this.started = started;
    }

    public String getCompleted() {
        return completed;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
