/*
 * Holds what a single sign-on produced as plain fields with getters and setters. A caller fills it
 * through the setters and reads it back through the getters. mHasError has no setter here, so it
 * keeps its default false.
 */
package com.elvitro.tabbedoutsdk.model.social;

import android.graphics.Bitmap;

/**
 * What a Facebook or Google sign-on returned: the user's e-mail, names, token and photo.
 */
public class SSOSignOnResult {

    private boolean mHasError;
    private String mEmailAddress;
    private String mFirstName;
    private String mLastName;
    private String mToken;
    /**
     * Holds the Bitmap reference it is given; getPhoto returns that same object.
     */
    private Bitmap mPhoto;

    public boolean isHasError() {
        return mHasError;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
    }
}
