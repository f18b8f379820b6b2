/*
 * Fetches the shared content described by an Asset and prepares its share image. The GET goes to
 * the asset's own URL, not to a path under getRequestURI. A 200 body is parsed as SharedContent.
 * When that content names an image, a bitmap is obtained through ImageUtils and saved under
 * SHARE_IMAGE_FILE_NAME; when it names none, any file left under that name is deleted. Other
 * statuses parse the body as a SharedContentResponse, which replaces the empty one when parsing
 * yields an object.
 */
package com.elvitro.tabbedoutsdk.capi.request.promo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.SharedContentResponse;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class SharedContentRequest extends CapiRequest {

  private Asset mAsset;

  public SharedContentRequest(Asset asset) {
    mAsset = asset;
  }

  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public SharedContentResponse getResponse() throws IOException {

    // The asset must be non-null, since its URL is read without a check.
    HttpGet getter = new HttpGet(mAsset.getUrl());

    readResponseDataAndStatusCode(mClient.get(getter));

    SharedContentResponse contentResponse = new SharedContentResponse();
    if (shouldTryToParseResponse()) {
      if (statusCode == HttpStatus.SC_OK) {
        try {
          SharedContent sharedContent = mGson.fromJson(mResponseData, SharedContent.class);
          if (sharedContent == null) {
            // Throwing here routes an empty body into the same catch as malformed JSON, which
            // gives code 1.
            throw new JsonSyntaxException("Empty SharedContent body");
          }
          contentResponse.setSharedContent(sharedContent);
          if (!TextUtils.isEmpty(sharedContent.getImage())) {
            Bitmap bitmap = ImageUtils.getBitmapFromUrl(sharedContent.getImage());
            ImageUtils.saveBitmapToFile(ImageUtils.SHARE_IMAGE_FILE_NAME, bitmap);
          } else {
            // Deleting the old file keeps an image from an earlier share from remaining under the
            // share file name when the new content has none.
            File file = new File(ImageUtils.SHARE_IMAGE_FILE_NAME);
            if (file.exists()){
              file.delete();
            }
          }
        } catch (JsonSyntaxException e) {
          String stackTrace = Log.getStackTraceString(e);
          SdkLog.e(stackTrace);
          contentResponse.setErrorCode(1);
        }
      } else {
        try {
          SharedContentResponse errorResponse = mGson.fromJson(mResponseData, SharedContentResponse.class);
          if (errorResponse != null) {
            contentResponse = errorResponse;
          }
        } catch (JsonSyntaxException e) {
          // Failures are only logged. The response then stays empty, and the checks below mark it.
          SdkLog.e(Log.getStackTraceString(e));
        }
      }
    }

    setErrorFromHttpResponse(contentResponse);
    // A reply without shared content is an error (code 1); the mapping above clears the code on
    // 2xx.
    if (!contentResponse.hasError() && contentResponse.getSharedContent() == null) {
      contentResponse.setErrorCode(1);
    }

    return contentResponse;
  }
}
