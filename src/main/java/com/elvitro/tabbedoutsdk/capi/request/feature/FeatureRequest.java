/*
 * Fetches the feature list with up to three GET attempts, turns each known entry of the top-level
 * JSON array into a Feature, and caches the raw body of a good reply in app-private storage.
 * getResponse drives each attempt, handleResponse walks the array, and fillResponse wraps BLE
 * discovery and get-a-ride entries with their parsed configuration before adding them to the
 * results. When no attempt succeeds, the feature controller is asked to load from cache.
 * loadFeaturesFromCache rereads the saved body through the same handleResponse rules, forced flags
 * included.
 */
package com.elvitro.tabbedoutsdk.capi.request.feature;

import android.content.Context;
import android.util.Log;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.feature.FeatureResponse;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.features.BLEFeature;
import com.elvitro.tabbedoutsdk.model.features.BLEFeatureConfiguration;
import com.elvitro.tabbedoutsdk.model.features.FeatureType;
import com.elvitro.tabbedoutsdk.model.features.RideFeature;
import com.elvitro.tabbedoutsdk.model.features.RideFeatureConfiguration;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;

/**
 * Feature Request class for loading features from the API.
 */
public class FeatureRequest extends CapiRequest {

    /**
     * Attempts left for this instance, never reset. The post-decrement test passes for 3, 2 and 1,
     * so at most three requests are made, and a later getResponse on the same instance gets only
     * what earlier calls left.
     */
    private int retryCount = 3;

    /**
     * Resolved under Context.getFilesDir() by openFileOutput, openFileInput and
     * isFeatureResponseSaved, so all three find the same file.
     */
    private static final String FEATURE_RESPONSE_FILE_NAME = "feature_response.json";

    /**
     * Feature configuration attribute name.
     */
    public static final String FEATURE_CONFIGURATION_ATTRIBUTE = "configuration";

    // Features whose active flag is forced regardless of the server response
    private static Map<String, Boolean> featureOverrideMap = new HashMap<>();

    static {
        // REWARDS and MAPS are set active whenever their slug appears in a parsed array, even if
        // the server sent them inactive.
        featureOverrideMap.put(FeatureType.REWARDS.getSlug(), true);
        featureOverrideMap.put(FeatureType.MAPS.getSlug(), true);
    }

    /**
     * 5 seconds becomes 5000 ms, narrowed to int. getResponse passes this and CAPI_SO_TIMEOUT to
     * setTimeouts before the first attempt.
     */
    public static final int CAPI_REQUEST_TIMOUT = (int) TimeUnit.SECONDS.toMillis(5);

    public static final int CAPI_SO_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(5);

    public FeatureResponse getResponse(Context context) {
        setTimeouts(CAPI_REQUEST_TIMOUT, CAPI_SO_TIMEOUT);
        FeatureResponse fResponse = new FeatureResponse();

        while (retryCount-- > 0) {
            try {

                String url;

                url = getRequestURI("/api/v4/features/");

                HttpGet httpGet = new HttpGet(url);

                readResponseDataAndStatusCode(mClient.get(httpGet));

                fResponse = new FeatureResponse();
                // Set before parsing, so a body that can't be parsed stays an error on a 2xx.
                setErrorFromHttpResponse(fResponse);

                if (shouldTryToParseResponse()) {
                    handleResponse(mResponseData, fResponse);
                }
            } catch (IOException e) {
                // An IOException skips the error check and leaves fResponse unchanged. That is the
                // empty initial response on the first pass, or the previous attempt's response
                // after that.
                continue;
            }

            // Only a response reporting no error is written to the cache and returned. Any other
            // outcome goes on to the next attempt.
            if (!fResponse.hasError()) {
                saveFeatureResponse(context, mResponseData);
                return fResponse;
            }
        }

        // The features of the last good response, saved in the cache, go to the controller.
        FeatureController.getInstance().loadFeaturesFromCache(context);
        // The last attempt's response is returned with its error; the cached features are not
        // added to it.
        return fResponse;
    }

    /**
     * Expects a top-level JSON array. An empty array yields no features and no error. A syntax
     * error, or a body that is no array, sets code 1 but keeps features added before it.
     */
    private void handleResponse(final String responseData, final FeatureResponse response) {
        try {
            JsonElement jresponseElement = new JsonParser().parse(responseData);

            // A body that is an object or a primitive makes getAsJsonArray throw
            // IllegalStateException, which the catch below turns into error code 1.
            JsonArray fcArray = jresponseElement.getAsJsonArray();

            if (fcArray != null && fcArray.size() > 0) {

                for (int i = 0; i < fcArray.size(); i++) {

                    JsonElement element = fcArray.get(i);
                    // A non-object entry also throws IllegalStateException. This ends the loop,
                    // and entries added before it are kept.
                    JsonObject jsonObject = element.getAsJsonObject();

                    Feature feature = mGson.fromJson(jsonObject, Feature.class);
                    FeatureType type = FeatureType.bySlug(feature.getSlug());
                    feature.setFeatureType(type);

                    // A slug with no FeatureType is logged and left out of the results, but the
                    // override below still runs on it.
                    if (type == null) {
                        SdkLog.w(SdkConfigController.getInstance().getAppContext()
                                .getString(R.string.features_unknown_feature, feature.getSlug()));
                    } else {
                        fillResponse(response, jsonObject, feature);
                    }

                    // Runs after fillResponse and changes the parsed feature object. Only entries
                    // that take the default branch are that same object in the results; BLE and
                    // ride entries were wrapped before this line.
                    if (featureOverrideMap.containsKey(feature.getSlug())) {
                        feature.setActive(featureOverrideMap.get(feature.getSlug()));
                    }
                }
            }

        } catch (JsonSyntaxException | IllegalStateException e) {
            SdkLog.e(Log.getStackTraceString(e));
            response.setErrorCode(1);
        }
    }

    private void fillResponse(FeatureResponse response, JsonObject jsonObject, Feature feature) {
        Feature newFeature;
        switch (feature.getFeatureType()) {

            case BLE_DISCOVERY:

                // When the configuration member is absent, getAsJsonObject yields null and Gson's
                // fromJson returns a null configuration.
                BLEFeatureConfiguration bleConfiguration =
                        mGson.fromJson(jsonObject.getAsJsonObject(FEATURE_CONFIGURATION_ATTRIBUTE),
                                BLEFeatureConfiguration.class);
                newFeature = new BLEFeature(feature, bleConfiguration);
                break;
            case GET_A_RIDE:
                RideFeatureConfiguration rideFeatureConfiguration =
                        mGson.fromJson(jsonObject.getAsJsonObject(FEATURE_CONFIGURATION_ATTRIBUTE),
                                RideFeatureConfiguration.class);
                newFeature = new RideFeature(feature, rideFeatureConfiguration);
                break;
            default: {
                newFeature = feature;
            }
        }

        response.getResults().add(newFeature);
    }

    private void saveFeatureResponse(Context context, String featureResponse) {
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest good body is kept.
            fos = context.openFileOutput(FEATURE_RESPONSE_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(featureResponse.getBytes());
            fos.close();
        } catch (IOException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
    }

    private String loadFeatureResponse(Context context) {
        if (isFeatureResponseSaved(context)) {
            StringBuffer featureResponse = new StringBuffer();

            FileInputStream fis;
            try {
                fis = context.openFileInput(FEATURE_RESPONSE_FILE_NAME);
                BufferedReader br =
                        new BufferedReader(new InputStreamReader(fis));

                String line;
                // readLine drops line breaks. JSON can't hold raw line breaks inside strings, so
                // the joined text parses the same.
                while ((line = br.readLine()) != null) {
                    featureResponse.append(line);
                }

                br.close();

                return featureResponse.toString();
            } catch (IOException e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        }
        return null;
    }

    private boolean isFeatureResponseSaved(Context context) {
        final File fResponse = new File(context.getFilesDir(), FEATURE_RESPONSE_FILE_NAME);
        return fResponse.exists();
    }

    public List<Feature> loadFeaturesFromCache(Context context) {
        List<Feature> result;
        // The error code on this throwaway response is dropped. A damaged cache therefore yields
        // the features parsed before the failure, or none.
        if (isFeatureResponseSaved(context)) {
            String responseData = loadFeatureResponse(context);
            FeatureResponse response = new FeatureResponse();
            handleResponse(responseData, response);
            result = response.getResults();
        } else {
            result = new ArrayList<>();
        }

        return result;
    }
}
