/*
 * Sends the profile of a user account to the current-user endpoint and returns the updated profile
 * with its photo attached. The constructor copies account fields into Gson-serialized fields and
 * adds a Base64 copy of any photo staged in UserController. getResponse then posts them as UTF-8
 * JSON and parses the reply into a CurrentUserProfileResponse.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.graphics.Bitmap;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UploadUserUpdateRequest extends CapiRequest {

    @SerializedName("id")
    private long accountID;

    /**
     * Set only for accounts that are not yet authenticated; for authenticated accounts it stays
     * null.
     */
    private String username;

    @SuppressWarnings("unused")
    @SerializedName("first_name")
    private String firstName;

    @SuppressWarnings("unused")
    @SerializedName("last_name")
    private String lastName;

    @SuppressWarnings("unused")
    @SerializedName("postal_code")
    private String postalCode;

    @SerializedName("photo")
    private String photoBase64;

    private String birthday;

    @SerializedName("preferred_tip")
    private String preferredTip;

    @SerializedName("push_token")
    private String pushToken;

    public UploadUserUpdateRequest() {
        // With no argument, the profile comes from UserController's current user.
        this(UserController.getInstance().getCurrentUser());
    }

    @SuppressWarnings("WeakerAccess")
    public UploadUserUpdateRequest(UserAccount userAccount) {
        if (!userAccount.isAuthenticated()) {
            this.username = userAccount.getUsername();
        }

        this.firstName = userAccount.getFirstName();
        this.lastName = userAccount.getLastName();
        this.birthday = userAccount.getBirthday();
        this.postalCode = userAccount.getPostalCode();
        // The tip is sent as text, and String.valueOf turns the account's value into its string
        // form.
        this.preferredTip = String.valueOf(userAccount.getPreferredTip());

        // The photo is read from UserController rather than from the account. It must be staged
        // there before this constructor runs, or it is not uploaded.
        Bitmap userPhoto = UserController.getInstance().getStagedProfilePhoto();

        if (userPhoto != null) {
            this.photoBase64 = ImageUtils.convertBitmapToBase64(userPhoto);
        }

        this.accountID = userAccount.getUserID();
    }

    public CurrentUserProfileResponse getResponse() throws IOException {
        HttpPost request = new HttpPost(getRequestURI("/api/v4/users/current/"));
        String json = mGson.toJson(this, UploadUserUpdateRequest.class);
        request.setEntity(new StringEntity(json, "UTF-8"));

        readResponseDataAndStatusCode(mClient.post(request));

        CurrentUserProfileResponse mResponse = new CurrentUserProfileResponse();
        if (shouldTryToParseResponse()) {
            try {
                mResponse = mGson.fromJson(mResponseData, CurrentUserProfileResponse.class);
                if (mResponse == null) {
                    mResponse = new CurrentUserProfileResponse();
                }

                // Builds a bitmap from the photo URL in the reply and attaches it to the response.
                Bitmap profilePic = ImageUtils.getBitmapFromUrl(mResponse.getPhotoUrl());
                mResponse.setPhoto(profilePic);
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                mResponse.setErrorCode(1);
                // Unlike the other requests here, malformed JSON makes this method return null, so
                // callers must check for it.
                return null;
            }
        }
        setErrorFromHttpResponse(mResponse);
        return mResponse;
    }
}
