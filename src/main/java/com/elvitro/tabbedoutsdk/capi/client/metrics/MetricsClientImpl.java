/*
 * Reports a tracked action by building a MetricsRequest stamped with the current time and passing
 * it to Capi's logDeviceMetrics, then calling subscribe() with no arguments to start the call; the
 * result is not inspected here. track and trackWithData pass nulls to trackWithParamsAndData,
 * where the work happens. When a payload is given, entries under five known keys are copied into
 * typed request fields and removed from the map.
 */
package com.elvitro.tabbedoutsdk.capi.client.metrics;

import com.elvitro.tabbedoutsdk.capi.client.Capi;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.HttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MetricsClientImpl implements MetricsClient{

    /**
     * Public and mutable; every track call reads it, so replacing it redirects all later metrics.
     */
    public Capi capi;

    public MetricsClientImpl(Capi capi) {
        this.capi = capi;
    }

    @Override
    public void track(String action) {
        trackWithParamsAndData(action, null, null);
    }

    @Override
    public void trackWithData(String action, HashMap data) {
        trackWithParamsAndData(action, data, null);
    }

    @Override
    public void trackWithParamsAndData(String action, HashMap data, HashMap urlParam) {
        // With neither map given, the two-argument constructor is used: data stays null and the
        // action is not passed through withQuery.
        if (data == null && urlParam == null) {
            MetricsRequest metricsRequest = new MetricsRequest(action, DateUtils.getCurrentTimeAsTimeStamp());
            capi.logDeviceMetrics(metricsRequest).subscribe();
        } else {
            // This also runs when urlParam is null but data is not; HttpUtils decides what
            // withQuery does with a null map.
            action = HttpUtils.withQuery(action, urlParam);
            MetricsRequest metricsRequest = new MetricsRequest(action, data, DateUtils.getCurrentTimeAsTimeStamp());
            // The request was built with this same map reference, so each iter.remove() below also
            // drops the key from the request's data and from the caller's own map.
            if (data != null) {
                // Known keys are moved from the payload into dedicated request fields
                Iterator iter = data.entrySet().iterator();
                // An explicit Iterator is needed because removing through it during traversal is
                // allowed, while data.remove() inside a for-each loop would throw
                // ConcurrentModificationException.
                while (iter.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iter.next();
                    if (pairs.getKey().equals("tab_code")) {
                        metricsRequest.setTabCode((String) pairs.getValue());
                        iter.remove();
                    } else if (pairs.getKey().equals("venue_id")) {
                        // The casts assume exact value types: venue_id must hold a Long, which is
                        // unboxed into setVenueId(long), and the other four keys must hold
                        // Strings.
                        metricsRequest.setVenueId((Long) pairs.getValue());
                        iter.remove();
                    } else if (pairs.getKey().equals("started")) {
                        metricsRequest.setStarted((String) pairs.getValue());
                        iter.remove();
                    } else if (pairs.getKey().equals("completed")) {
                        metricsRequest.setCompleted((String) pairs.getValue());
                        iter.remove();
                    } else if (pairs.getKey().equals("error")) {
                        metricsRequest.setError((String) pairs.getValue());
                        iter.remove();
                    }
                }
            }
            capi.logDeviceMetrics(metricsRequest).subscribe();
        }
    }
}
