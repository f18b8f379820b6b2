package com.elvitro.tabbedoutsdk.capi.request.beacon;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.beacon.BeaconData;
import com.elvitro.tabbedoutsdk.capi.models.beacon.RegisteredBeaconData;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.beacon.BeaconsResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * CAPI Request for beacons.
 */
public class BeaconsRequest extends CapiRequest {

    /**
     * Array of beacon data objects
     */
    private BeaconData[] beacons;

    /**
     * Constructor for request.
     *
     * @param beacons Input beacons data for sending to CAPI
     */
    public BeaconsRequest(BeaconData[] beacons){
        this.beacons = beacons;
    }

    @Override
    public BeaconsResponse getResponse() throws IOException {
        HttpPost loginPost = new HttpPost(getRequestURI("/api/v4/beacons/device-logs/"));

        // The beacon array itself is the JSON body, so the server receives a top-level array
        // rather than an object wrapping it.
        loginPost.setEntity(new StringEntity(mGson.toJson(this.beacons)));

        readResponseDataAndStatusCode(mClient.post(loginPost));

        BeaconsResponse response = new BeaconsResponse();
        // Runs whether or not parsing is attempted, so the HTTP status is reflected in every
        // response; it runs first, so a body that can't be parsed stays an error on a 2xx.
        setErrorFromHttpResponse(response);

        if (shouldTryToParseResponse()) {
            try {
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // RegisteredBeaconData objects instead of generic maps.
                Type beaconsListType = new TypeToken<LinkedList<RegisteredBeaconData>>() {
                }.getType();
                response.setBeacons(mGson.<List<RegisteredBeaconData>>fromJson(this.mResponseData, beaconsListType));
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
                response.setErrorCode(1);
            }
        }

        return response;
    }

    public BeaconData[] getBeacons() {
        return beacons;
    }
}
