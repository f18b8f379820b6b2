package com.elvitro.tabbedoutsdk.model.consumer;

import android.text.TextUtils;

/**
 * Holds the information of a user account.
 * 
 */
public class UserAccount {

    /**
     * Add any new field to clear() and to the copy constructor as well, or resets and copies will
     * miss it.
     */
    private String mBirthday;
    private String mFacebookToken;
    private String mFirstName;
    private String mGoogleToken;
    private String mJoined;
    private String mLastName;
    private String mPhotoUrl;
    private String mPostalCode;
    /**
     * 0 after clear(); setPreferredTip accepts any int without a range check.
     */
    private int mPreferredTip;
    private String mToken;
    /**
     * Expiration in milliseconds; 0 after clear().
     */
    private long mTokenExpirationMillis;
    /**
     * 0 after clear(); setUserID accepts any long, including 0 and negatives.
     */
    private long mUserID;
    private String mUserName;
    private String mPhoneNumber;
    /**
     * Holds the verification date as text, not a boolean.
     */
    private String mPhoneNumberVerified;
    private String mTemporaryPhoneNumber;
    private String mPassphrase;

    private boolean mNewEmailRequired;

    /**
     * Creates an account in its initial state.
     */
    public UserAccount() {
        // Routes through clear() so a new account and a reset account start in the same state.
        clear();
    }

    /**
     * Initializes a new instance of the UserAccount class based on another instance. Copy
     * constructor.
     * 
     * @param source
     *            The other instance from which the values will be copied.
     */
    public UserAccount(final UserAccount source) {
        // source must not be null. Strings are immutable, so this field-by-field copy is
        // independent of source.
        mBirthday = source.mBirthday;
        mFacebookToken = source.mFacebookToken;
        mFirstName = source.mFirstName;
        mGoogleToken = source.mGoogleToken;
        mJoined = source.mJoined;
        mLastName = source.mLastName;
        mPhotoUrl = source.mPhotoUrl;
        mPostalCode = source.mPostalCode;
        mPreferredTip = source.mPreferredTip;
        mToken = source.mToken;
        mTokenExpirationMillis = source.mTokenExpirationMillis;
        mUserID = source.mUserID;
        mUserName = source.mUserName;
        mPhoneNumber = source.mPhoneNumber;
        mPhoneNumberVerified = source.mPhoneNumberVerified;
        mTemporaryPhoneNumber = source.mTemporaryPhoneNumber;
        mPassphrase = source.mPassphrase;
        // Every field is copied, including the token and passphrase, so the copy is authenticated
        // exactly when source is.
        mNewEmailRequired = source.mNewEmailRequired;

    }

    /**
     * Resets the class to initial state
     */
    public void clear() {
        // Reset values: null for strings, 0 for numbers, false for mNewEmailRequired. Afterwards
        // isAuthenticated returns false.
        mBirthday = null;
        mFacebookToken = null;
        mFirstName = null;
        mGoogleToken = null;
        mJoined = null;
        mLastName = null;
        mPhotoUrl = null;
        mPostalCode = null;
        mPreferredTip = 0;
        mToken = null;
        mTokenExpirationMillis = 0;
        mUserID = 0;
        mUserName = null;
        mPhoneNumber = null;
        mPhoneNumberVerified = null;
        mTemporaryPhoneNumber = null;
        mPassphrase = null;
        mNewEmailRequired = false;
    }

    /**
     * @return User's ID
     */
    public long getUserID() {
        return mUserID;
    }

    /**
     * @param userID
     *            User's ID
     */
    public void setUserID(final long userID) {
        mUserID = userID;
    }

    /**
     * @return User's first name
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * @param firstName
     *            User's first name
     */
    public void setFirstName(final String firstName) {
        mFirstName = firstName;
    }

    /**
     * @return User's last name
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * @param lastName
     *            User's last name
     */
    public void setLastName(final String lastName) {
        mLastName = lastName;
    }

    /**
     * @return User's user name
     */
    public String getUsername() {
        return mUserName;
    }

    /**
     * @param userName
     *            User's user name
     */
    public void setUsername(final String userName) {
        mUserName = userName;
    }

    /**
     * @return date into string
     */
    public String getJoined() {
        return mJoined;
    }

    /**
     * @param joined
     *            string to set date into
     */
    public void setJoined(final String joined) {
        mJoined = joined;
    }

    /**
     * @return user photoURL
     */
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    /**
     * @param photoUrl
     *            String to set user photoURL
     */
    public void setPhotoUrl(final String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    /**
     * @return OAuth token
     */
    public String getAccessToken() {
        return mToken;
    }

    /**
     * @param token
     *            set the OAuth token
     */
    public void setAccessToken(final String token) {
        // Setting null or "" makes isAuthenticated return false.
        mToken = token;
    }

    /**
     * @return the tokenExpiration
     */
    public long getAccessTokenExpirationMillis() {
        return mTokenExpirationMillis;
    }

    /**
     * @param tokenExpiration
     *            the tokenExpiration to set
     */
    public void setAccessTokenExpirationMillis(final long tokenExpiration) {
        mTokenExpirationMillis = tokenExpiration;
    }
    
    /**
     * @return Google Tokens
     */
    public String getGoogleToken() {
        return mGoogleToken;
    }

    /**
     * @param googleSsoToken
     *            Google Tokens
     */
    public void setGoogleToken(final String googleSsoToken) {
        mGoogleToken = googleSsoToken;
    }

    /**
     * @return Facebook Tokens
     */
    public String getFacebookToken() {
        return mFacebookToken;
    }

    /**
     * @param facebookToken Facebook Tokens
     */
    public void setFacebookToken(final String facebookToken) {
        mFacebookToken = facebookToken;
    }

    /**
     * @return user's birthday
     */
    public String getBirthday() {
        return mBirthday;
    }

    /**
     * @param birthDay
     *            user birthDate
     */
    public void setBirthday(final String birthDay) {
        mBirthday = birthDay;
    }

    /**
     * @return whether a new email is required
     */
    public boolean isNewEmailRequired() {
        return mNewEmailRequired;
    }

    /**
     * @param newEmailRequired
     *            whether a new email is required
     */
    public void setNewEmailRequired(final boolean newEmailRequired) {
        mNewEmailRequired = newEmailRequired;
    }

    /**
     * @return user's preferredTip
     */
    public int getPreferredTip() {
        return mPreferredTip;
    }

    /**
     * @param preferredTip
     *            the user preference of Tip to set
     */
    public void setPreferredTip(final int preferredTip) {
        mPreferredTip = preferredTip;
    }

    /**
     * @return the postalCode
     */
    public String getPostalCode() {
        return mPostalCode;
    }

    /**
     * @param postalCode
     *            the postal code of user information
     */
    public void setPostalCode(final String postalCode) {
        mPostalCode = postalCode;
    }

    /**
     * @return the authenticated state of obtained user information
     */
    public Boolean isAuthenticated() {
        // Only the token is checked: any non-empty token counts, even past mTokenExpirationMillis;
        // null or "" gives false. Never returns null.
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Gets the phone number.
     *
     * @return the phone number
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Sets the phone number.
     *
     * @param phoneNumber the new phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * @return the date in which the phone number was verified
     */
    public String getPhoneNumberVerified() {
        return mPhoneNumberVerified;
    }

    /**
     * @param phoneNumberVerified
     *            Set the date in which the phone number was verified
     */
    public void setPhoneNumberVerified(String phoneNumberVerified) {
        mPhoneNumberVerified = phoneNumberVerified;
    }

    /**
     * @return the temporary phone number
     */
    public String getTemporaryPhoneNumber() {
        return mTemporaryPhoneNumber;
    }

    /**
     * @param temporaryPhoneNumber
     *            Set the temporary phone number
     */
    public void setTemporaryPhoneNumber(String temporaryPhoneNumber) {
        mTemporaryPhoneNumber = temporaryPhoneNumber;
    }

    /**
     * @return the user passphrase value
     */
    public String getPassphrase() {
        return mPassphrase;
    }

    /**
     * @param passphrase
     *            the passphrase to set
     */
    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    /**
     * Builds "First Last" only when both parts are present, e.g. "Ann" and "Lee" give "Ann Lee"; a
     * first name alone gives "Ann".
     */
    public String getFullName(){
        // TextUtils.isEmpty treats null and "" alike, so either makes the part count as missing.
        boolean firstNameValid = !TextUtils.isEmpty(getFirstName());
        boolean lastNameValid = !TextUtils.isEmpty(getLastName());
        // A last name without a first name yields "", not the last name.
        return firstNameValid?lastNameValid?
                getFirstName() + ' ' + getLastName():
                getFirstName():
                "";
    }
}
