/*
 * Posts a description of the device to the ping endpoint and parses the reply into a
 * PingValidateResponse. The carrier is read in the constructor. The version, manufacturer, model
 * and platform fields are filled inside getResponse just before Gson serializes the object itself
 * as the request body, so they are null until then. The HTTP status is applied after parsing, onto
 * whichever response object survived it.
 */
package com.elvitro.tabbedoutsdk.capi.request.ping;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.ping.PingValidateResponse;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PingValidateRequest extends CapiRequest {

  /**
   * Gson writes these fields into the JSON body under these same names.
   */
  private String manufacturer;
  private String model;
  private String platform;
  private String version;
  private String carrier;

  public PingValidateRequest(Context context) {
    carrier = getNetworkOperatorName(context);
  }


  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public PingValidateResponse getResponse() throws IOException {
    String relativePath = "/api/v4/ping/";

    HttpPost poster = new HttpPost(getRequestURI(relativePath));

    String versionName = BuildUtils.getVersionName(SdkConfigController.getInstance().getAppContext());
    // Example: a version name of 2.1 gives Android_2.1. Locale.US keeps the formatting independent
    // of the device locale.
    version = String.format(Locale.US, "%s_%s", "Android", versionName);
    manufacturer = Build.MANUFACTURER;
    model = Build.MODEL;
    // Adding a char to a String concatenates, so a release of 4.4 gives Android_4.4, and a null
    // release gives just Android.
    platform = ("Android" + (Build.VERSION.RELEASE != null ? '_' + Build.VERSION.RELEASE : ""));

    //serialize device info as the request body
    String json = mGson.toJson(this, PingValidateRequest.class);
    poster.setEntity(new StringEntity(json));

    //run!
    readResponseDataAndStatusCode(mClient.post(poster));

    PingValidateResponse pingResponse = new PingValidateResponse();
    //parse json
    try {
      // Gson returns null rather than throwing for an empty body, hence the fallback to a fresh
      // response.
      pingResponse = mGson.fromJson(mResponseData, PingValidateResponse.class);
      if (pingResponse == null) {
        pingResponse = new PingValidateResponse();
      }
    } catch (Exception e) {
      String stackTrace = Log.getStackTraceString(e);
      SdkLog.e(stackTrace);
      // When parsing throws, the assignment never happens, so this marks the instance made before
      // the try.
      pingResponse.setErrorCode(1);
    }

    //set http status code
    setErrorFromHttpResponse(pingResponse);
    return pingResponse;
  }

  private String getNetworkOperatorName(Context context) {
    // Stays unknown when there is no telephony service or when reading it is denied with a
    // SecurityException.
    String carrier = "unknown";
    try {
      TelephonyManager telephonyManager = ((TelephonyManager)
          context.getSystemService(Context.TELEPHONY_SERVICE));
      if (telephonyManager != null) {
        carrier = telephonyManager.getNetworkOperatorName();
      }
    } catch (SecurityException e) {
      //permission not granted
    }
    return carrier;
  }
}
