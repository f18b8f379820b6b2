/*
 * Maps the current user's profile JSON onto private fields through SerializedName keys and exposes
 * them through getters; only the photo bitmap has a setter.
 */
package com.elvitro.tabbedoutsdk.capi.response.user;

import android.graphics.Bitmap;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.google.gson.annotations.SerializedName;

public class CurrentUserProfileResponse extends CapiResponse {

    /**
     * A primitive long, so it stays 0 when the id key is absent.
     */
    @SerializedName("id")
    private long mAccountID;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("postal_code")
    private String mPostalCode;
    @SerializedName("photo")
    private String mPhotoUrl;
    /**
     * Birthday and join time are kept as raw strings; no date parsing happens here.
     */
    @SerializedName("birthday")
    private String mBirthDay;
    /**
     * A primitive int, so an absent preferred_tip reads as 0 rather than null.
     */
    @SerializedName("preferred_tip")
    private int mPreferredTip;
    @SerializedName("joined")
    private String mJoined;
    @SerializedName("phone_number")
    private String mPhoneNumber;
    /**
     * Held as a String rather than a boolean, exactly as the key's value is read.
     */
    @SerializedName("phone_number_verified")
    private String mPhoneNumberVerified;

    /**
     * Transient, so Gson skips it when reading or writing; it holds only what setPhoto puts in.
     */
    private transient Bitmap photo;

    public long getAccountID() {
        return mAccountID;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getBirthday() {
        return mBirthDay;
    }

    public int getPreferredTip() {
        return mPreferredTip;
    }

    public String getJoined() {
        return mJoined;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getPhoneNumberVerified() {
        return mPhoneNumberVerified;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

}
