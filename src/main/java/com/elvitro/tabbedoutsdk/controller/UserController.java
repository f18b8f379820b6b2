/*
 * Keeps one shared holder for the app's user. Each profile field is written through to
 * SharedPreferences with a blocking commit, and init rebuilds the user from those keys at startup.
 * An account whose isAuthenticated is true becomes the current user and is persisted. Any other
 * account is held only in memory as a temporary user, and getCurrentUser falls back from the
 * current user to the temporary one to a blank account. Every setCurrentUser call notifies the
 * registered UserChangeListeners. A profile photo can be staged in its own file, and the methods
 * under User Functions each start one task, giving it the caller's listener or a wrapper around
 * it.
 */
package com.elvitro.tabbedoutsdk.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.storage.FilePathUtils;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.user.PasswordResetCodeTask;
import com.elvitro.tabbedoutsdk.task.user.PasswordResetNumberTask;
import com.elvitro.tabbedoutsdk.task.user.PasswordResetTask;
import com.elvitro.tabbedoutsdk.task.user.PhoneNumberAuthenticationTask;
import com.elvitro.tabbedoutsdk.task.user.RaveUserUpdateTask;
import com.elvitro.tabbedoutsdk.task.user.SendCodeTask;
import com.elvitro.tabbedoutsdk.task.user.SignOutTask;
import com.elvitro.tabbedoutsdk.task.user.TabHistoryTask;
import com.elvitro.tabbedoutsdk.task.user.UploadUserPhoneNumberTask;
import com.elvitro.tabbedoutsdk.task.user.UploadUserUpdateTask;
import com.elvitro.tabbedoutsdk.task.user.UserAuthenticationTask;
import com.elvitro.tabbedoutsdk.task.user.UserRegistrationTask;
import com.elvitro.tabbedoutsdk.task.user.VerifyUserNumberTask;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cybetec.neutron.Neutron;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through getInstance. init must run before any preference getter or setter, because
 * those use mPreferences and mPreferenceEditor, which stay null until then.
 */
public class UserController {

    /**
     * One preference key per profile field. clearCurrentUser removes these one by one but leaves
     * TO_TEMP_NUMBER, PASSPHRASE, PREFERRED_CARD and TO_SANDBOX_MODE in place.
     */
    private static final String TO_ACCOUNT_ID = "TO_ACCOUNT_ID";                 // Type: Long
    private static final String TO_ACCOUNT_USERNAME = "TO_ACCOUNT_USERNAME";     // Type: String
    private static final String TO_ACCESS_TOKEN = "TO_ACCESS_TOKEN";             // Type: String
    private static final String TO_ACCESS_TOKEN_EXPIRATION = "TO_ACCESS_TOKEN_EXPIRATION"; // Type: Long
    private static final String TO_TEMP_NUMBER = "TO_TEMP_NUMBER";               // Type: String
    private static final String TO_FIRST_NAME = "TO_FIRST_NAME";                 // Type: String
    private static final String TO_LAST_NAME = "TO_LAST_NAME";                   // Type: String
    private static final String TO_PHONE_NUMBER = "TO_PHONE_NUMBER";             // Type: String
    private static final String TO_POSTAL_CODE = "TO_POSTAL_CODE";               // Type: String
    private static final String TO_JOINED = "TO_JOINED";                         // Type: String
    private static final String TO_USER_BIRTHDAY = "TO_USER_BIRTHDAY";           // Type: String
    private static final String TO_USER_PREFERRED_TIP = "TO_USER_PREFERRED_TIP"; // Type: Integer
    /**
     * Read and written as a String through getVerifiedPhoneNumber and setVerifiedPhoneNumber.
     */
    private static final String TO_PHONE_NUMBER_VERIFIED = "TO_PHONE_NUMBER_VERIFIED";

    /**
     * Holds whatever string is passed to setGoogleToken.
     */
    private static final String USING_GOOGLE_SSO = "USING_GOOGLE_SSO";
    private static final String FACEBOOK_SSO_TOKEN = "FACEBOOK_SSO_TOKEN";
    private static final String USER_PHOTO_URL = "USER_PHOTO_URL";

    private static final String PASSPHRASE = "passphrase";
    private static final String PREFERRED_CARD = "preferredCard";

    private static final String TO_SANDBOX_MODE = "TO_SANDBOX_MODE";

    private Context mContext;
    /**
     * Kept only in memory and never written to preferences, so it is gone after a process restart.
     */
    private UserAccount mTemporaryUserAccount;

    /**
     * Only setCurrentUser assigns a non-null value here, and only for an account whose
     * isAuthenticated returned true.
     */
    private UserAccount mCurrentUserAccount;
    /**
     * Duplicates are allowed, and each registered copy is called. unregisterUserChangeCallback
     * removes one copy per call.
     */
    private List<UserChangeListener> mChangeListeners = new ArrayList<>();
    /**
     * Staged photo file. It takes priority over the stored profile photo when reading, and it
     * replaces that photo only through replacePhotoWithStagedPhoto.
     */
    private File mStagedProfilePhoto;
    private Neutron mNeutron;
    /**
     * Makes init run its body once. Later calls are ignored even when they pass a different
     * Context or Neutron.
     */
    private boolean mIsInitialized;
    private SharedPreferences mPreferences;
    /**
     * One shared editor. Every setter and clearer calls commit right away, so each field is
     * written on its own and the call blocks until the write finishes.
     */
    private SharedPreferences.Editor mPreferenceEditor;

    private static class SingletonHelper {
        /**
         * Created once, the first time getInstance touches the holder class.
         */
        private static final UserController INSTANCE = new UserController();
    }

    public static UserController getInstance() {
        return UserController.SingletonHelper.INSTANCE;
    }

    private UserController() {
    }

    /**
     * Saves the context and Neutron used by later tasks, takes the shared preference objects from
     * PreferenceManager, and then restores the saved user.
     */
    public void init(Context context, Neutron neutron) {
        if (!mIsInitialized) {
            mContext = context;
            mNeutron = neutron;
            mPreferences = PreferenceManager.getInstance().getPreferences();
            mPreferenceEditor = PreferenceManager.getInstance().getPreferenceEditor();
            // Must come after the preference fields and mContext are assigned: the getters it
            // calls read mPreferences, and getPreferredTip also reads mContext resources.
            initCurrentUserFromPreferences();
            mIsInitialized = true;
        }
    }

    public void registerUserChangeCallback(UserChangeListener callback) {
        // Takes effect for the next fireUserChanged, which happens on every setCurrentUser call.
        mChangeListeners.add(callback);
    }

    public void unregisterUserChangeCallback(UserChangeListener callback) {
        mChangeListeners.remove(callback);
    }

    /**
     * Each listener runs inside its own try, so one that throws is logged and the rest are still
     * called. The loop runs over a copy of the list, so a listener that registers or unregisters
     * during the loop takes effect from the next notification.
     */
    private void fireUserChanged(UserAccount userAccount) {
        //noinspection Convert2streamapi
        for (UserChangeListener callback : new ArrayList<>(mChangeListeners)) {
            try {
                callback.onUserChanged(userAccount);
            } catch(Throwable t) {
                SdkLog.e(t.toString());
            }
        }
    }

    /**
     * Reads each stored key into a fresh account and passes it through setCurrentUser. That call
     * writes the same values back and notifies listeners. If the rebuilt account is not
     * authenticated, it becomes the temporary user instead.
     */
    private void initCurrentUserFromPreferences() {
        UserAccount user = new UserAccount();
        user.setAccessToken(getAccessToken());
        user.setAccessTokenExpirationMillis(getAccessTokenExpirationMillis());
        user.setBirthday(getBirthday());
        user.setFacebookToken(getFacebookToken());
        user.setFirstName(getFirstName());
        user.setGoogleToken(getGoogleToken());
        user.setJoined(getJoined());
        user.setTemporaryPhoneNumber(getTemporaryNumber());
        user.setLastName(getLastName());
        user.setPhotoUrl(getPhotoUrl());
        user.setPostalCode(getPostalCode());
        user.setPreferredTip(getPreferredTip());
        user.setUserID(getUserID());
        user.setUsername(getUsername());
        user.setPhoneNumber(getPhoneNumber());
        user.setPhoneNumberVerified(getVerifiedPhoneNumber());
        setCurrentUser(user);
    }

    /**
     * Lookup order: an authenticated current user, then the temporary user, then a new blank
     * UserAccount. The blank account is a fresh object on each call, so changes made to it are not
     * kept.
     */
    public UserAccount getCurrentUser() {
        if (mCurrentUserAccount != null && mCurrentUserAccount.isAuthenticated()) {
            return mCurrentUserAccount;
        }

        if (getTemporaryUser() != null) {
            return getTemporaryUser();
        }

        return new UserAccount();
    }

    /**
     * Authenticated accounts replace the current user, and every field is committed. Other
     * accounts only become the temporary user. Both paths notify listeners with the account passed
     * in.
     */
    public void setCurrentUser(UserAccount user) {
        if (user.isAuthenticated()) {
            mCurrentUserAccount = user;
            setAccessToken(user.getAccessToken());
            setAccessTokenExpirationMillis(user.getAccessTokenExpirationMillis());
            setBirthday(user.getBirthday());
            setFacebookToken(user.getFacebookToken());
            setFirstName(user.getFirstName());
            setGoogleToken(user.getGoogleToken());
            setJoined(user.getJoined());
            setLastName(user.getLastName());
            setPhotoUrl(user.getPhotoUrl());
            setPostalCode(user.getPostalCode());
            setPreferredTip(user.getPreferredTip());
            setUserID(user.getUserID());
            setTemporaryNumber(user.getTemporaryPhoneNumber());
            setUsername(user.getUsername());
            setPhoneNumber(user.getPhoneNumber());
            setVerifiedPhoneNumber(user.getPhoneNumberVerified());
            // Dropping the temporary account here means a later clearCurrentUser cannot make
            // getCurrentUser fall back to the account used before authentication.
            clearTemporaryUser();
        } else {
            // mCurrentUserAccount and the stored keys are left unchanged. So if an authenticated
            // user is still set, getCurrentUser keeps returning that user rather than this one.
            setTemporaryUser(user);
        }
        fireUserChanged(user);
    }

    /**
     * Drops the in-memory user, removes the stored profile keys and deletes the profile photo
     * file. No listener is notified, and the temporary user is kept, so getCurrentUser returns it
     * next if one is set.
     */
    public void clearCurrentUser() {
        mCurrentUserAccount = null;
        clearAccessToken();
        clearAccessTokenExpirationMillis();
        clearBirthday();
        clearFacebookToken();
        clearFirstName();
        clearGoogleToken();
        clearJoined();
        clearLastName();
        clearPhotoUrl();
        clearProfilePhoto();
        clearPostalCode();
        clearPreferredTip();
        clearUserId();
        clearUsername();
        clearPhoneNumber();
        clearVerifiedPhoneNumber();
    }

    private UserAccount getTemporaryUser() {
        if (mTemporaryUserAccount != null) {
            return mTemporaryUserAccount;
        }

        return null;
    }

    public void setTemporaryUser(UserAccount user) {
        mTemporaryUserAccount = user;
    }

    public void clearTemporaryUser() {
        mTemporaryUserAccount = null;
    }

    private String getUsername() {
        // Like the other getters here, it returns null when the key is absent. On Android,
        // putString with a null value removes the key, so a null field stored by setCurrentUser
        // later reads back as null.
        return mPreferences.getString(TO_ACCOUNT_USERNAME, null);
    }

    private void setUsername(String username) {
        mPreferenceEditor.putString(TO_ACCOUNT_USERNAME, username).commit();
    }

    private void clearUsername() {
        mPreferenceEditor.remove(TO_ACCOUNT_USERNAME).commit();
    }

    private String getAccessToken() {
        return mPreferences.getString(TO_ACCESS_TOKEN, null);
    }

    private void setAccessToken(String accessToken) {
        mPreferenceEditor.putString(TO_ACCESS_TOKEN, accessToken).commit();
    }

    private void clearAccessToken() {
        mPreferenceEditor.remove(TO_ACCESS_TOKEN).commit();
    }

    private long getAccessTokenExpirationMillis() {
        // Returns 0 when no expiration has been stored, for example after clearCurrentUser.
        return mPreferences.getLong(TO_ACCESS_TOKEN_EXPIRATION, 0);
    }

    private void setAccessTokenExpirationMillis(long accessTokenExpirationMillis) {
        mPreferenceEditor.putLong(TO_ACCESS_TOKEN_EXPIRATION, accessTokenExpirationMillis).commit();
    }

    private void clearAccessTokenExpirationMillis() {
        mPreferenceEditor.remove(TO_ACCESS_TOKEN_EXPIRATION).commit();
    }

    private String getTemporaryNumber() {
        return mPreferences.getString(TO_TEMP_NUMBER, null);
    }

    private void setTemporaryNumber(String temporaryNumber) {
        // No clearer exists for this key, so the value stays after clearCurrentUser.
        mPreferenceEditor.putString(TO_TEMP_NUMBER, temporaryNumber).commit();
    }

    private String getFirstName() {
        return mPreferences.getString(TO_FIRST_NAME, null);
    }

    private void setFirstName(String firstName) {
        mPreferenceEditor.putString(TO_FIRST_NAME, firstName).commit();
    }

    private void clearFirstName() {
        mPreferenceEditor.remove(TO_FIRST_NAME).commit();
    }

    private String getLastName() {
        return mPreferences.getString(TO_LAST_NAME, null);
    }

    private void setLastName(String lastname) {
        mPreferenceEditor.putString(TO_LAST_NAME, lastname).commit();
    }

    private void clearLastName() {
        mPreferenceEditor.remove(TO_LAST_NAME).commit();
    }

    private String getPhoneNumber() {
        return mPreferences.getString(TO_PHONE_NUMBER, null);
    }

    private void setPhoneNumber(String number) {
        mPreferenceEditor.putString(TO_PHONE_NUMBER, number).commit();
    }

    private void clearPhoneNumber() {
        mPreferenceEditor.remove(TO_PHONE_NUMBER).commit();
    }

    private String getVerifiedPhoneNumber() {
        return mPreferences.getString(TO_PHONE_NUMBER_VERIFIED, null);
    }

    private void setVerifiedPhoneNumber(String number) {
        mPreferenceEditor.putString(TO_PHONE_NUMBER_VERIFIED, number).commit();
    }

    private void clearVerifiedPhoneNumber() {
        mPreferenceEditor.remove(TO_PHONE_NUMBER_VERIFIED).commit();
    }

    private String getPostalCode() {
        return mPreferences.getString(TO_POSTAL_CODE, null);
    }

    private void setPostalCode(String postalCode) {
        mPreferenceEditor.putString(TO_POSTAL_CODE, postalCode).commit();
    }

    private void clearPostalCode() {
        mPreferenceEditor.remove(TO_POSTAL_CODE).commit();
    }

    private String getJoined() {
        return mPreferences.getString(TO_JOINED, null);
    }

    private void setJoined(String joined) {
        mPreferenceEditor.putString(TO_JOINED, joined).commit();
    }

    private void clearJoined() {
        mPreferenceEditor.remove(TO_JOINED).commit();
    }

    private String getGoogleToken() {
        return mPreferences.getString(USING_GOOGLE_SSO, null);
    }

    private void setGoogleToken(String token) {
        mPreferenceEditor.putString(USING_GOOGLE_SSO, token).commit();
    }

    private void clearGoogleToken() {
        mPreferenceEditor.remove(USING_GOOGLE_SSO).commit();
    }

    private String getFacebookToken() {
        return mPreferences.getString(FACEBOOK_SSO_TOKEN, null);
    }

    private void setFacebookToken(String token) {
        mPreferenceEditor.putString(FACEBOOK_SSO_TOKEN, token).commit();
    }

    private void clearFacebookToken() {
        mPreferenceEditor.remove(FACEBOOK_SSO_TOKEN).commit();
    }

    private String getBirthday() {
        return mPreferences.getString(TO_USER_BIRTHDAY, null);
    }

    private void setBirthday(String date) {
        mPreferenceEditor.putString(TO_USER_BIRTHDAY, date).commit();
    }

    private void clearBirthday() {
        mPreferenceEditor.remove(TO_USER_BIRTHDAY).commit();
    }

    private String getPhotoUrl() {
        return mPreferences.getString(USER_PHOTO_URL, null);
    }

    private void setPhotoUrl(String photoUrl) {
        mPreferenceEditor.putString(USER_PHOTO_URL, photoUrl).commit();
    }

    private void clearPhotoUrl() {
        mPreferenceEditor.remove(USER_PHOTO_URL).commit();
    }

    private int getPreferredTip() {
        // When nothing is stored, the tip falls back to the default_tip_percentage integer
        // resource. This needs mContext, which is set by init.
        return mPreferences.getInt(TO_USER_PREFERRED_TIP, mContext.getResources().getInteger(R.integer.default_tip_percentage));
    }

    private void setPreferredTip(int preferredTip) {
        mPreferenceEditor.putInt(TO_USER_PREFERRED_TIP, preferredTip).commit();
    }

    private void clearPreferredTip() {
        mPreferenceEditor.remove(TO_USER_PREFERRED_TIP).commit();
    }

    public String getPassphrase() {
        // Public and not part of the user fields, so clearCurrentUser keeps it.
        return mPreferences.getString(PASSPHRASE, null);
    }

    public void setPassphrase(String passphrase) {
        mPreferenceEditor.putString(PASSPHRASE, passphrase).commit();
    }

    /**
     * When SandboxController is active, the sandbox's preferred payment source answers instead of
     * preferences. Otherwise the result is -1 when no card has been stored.
     */
    public long getPreferredPaymentId() {
        if (SandboxController.getInstance().isActive()) {
            return SandboxController.getInstance().getPreferredPaymentSource().getDatabaseID();
        }
        return mPreferences.getLong(PREFERRED_CARD, -1);
    }

    public void setPreferredPaymentId(long preferredCardId) {
        mPreferenceEditor.putLong(PREFERRED_CARD, preferredCardId).commit();
    }

    public void clearPreferredPaymentId() {
        mPreferenceEditor.remove(PREFERRED_CARD).commit();
    }

    /**
     * Stored flag, false by default. getPreferredPaymentId checks SandboxController.isActive
     * rather than this flag.
     */
    public boolean isSandboxMode() {
        return mPreferences.getBoolean(TO_SANDBOX_MODE, false);
    }

    public void setSandboxMode(boolean flag) {
        mPreferenceEditor.putBoolean(TO_SANDBOX_MODE, flag).commit();
    }

    /**
     * getLong throws ClassCastException when the key holds a value of another type. The catch then
     * rewrites the value as a long.
     */
    private long getUserID() {
        try {
            return mPreferences.getLong(TO_ACCOUNT_ID, 0);
        }
        catch (ClassCastException e) {
            // Older installs stored the id as a string; migrate it to a long
            String id =  mPreferences.getString(TO_ACCOUNT_ID, "");
            // Example: a stored "42" is rewritten as the long 42 and returned. An empty string
            // becomes 0. A non-numeric string makes Long.parseLong throw NumberFormatException out
            // of this method.
            if (id.length() > 0) {
                setUserID(Long.parseLong(id));
            } else {
                setUserID(0L);
            }
            // Reads the value again after the blocking commit, so the caller gets the long form
            // just written.
            return mPreferences.getLong(TO_ACCOUNT_ID, 0);
        }
    }

    /**
     * Takes a boxed Long. A null argument would throw NullPointerException when it is unboxed for
     * putLong.
     */
    private void setUserID(Long id) {
        mPreferenceEditor.putLong(TO_ACCOUNT_ID, id).commit();
    }

    private void clearUserId() {
        mPreferenceEditor.remove(TO_ACCOUNT_ID).commit();
    }

    /**
     * Moves the staged file onto the profile photo path. The field is cleared afterward, so
     * getProfilePhoto then reads the stored path. Nothing happens if no staged file exists on
     * disk.
     */
    private void replacePhotoWithStagedPhoto() {
        if (mStagedProfilePhoto != null && mStagedProfilePhoto.exists()) {
            Context context =  SdkConfigController.getInstance().getAppContext();
            File oldPhoto = new File(FilePathUtils.getProfilePhotoFilename(context));
            // The existing photo is deleted before the rename. Neither the delete result nor the
            // renameTo result is checked.
            if (oldPhoto.exists()) {
                //noinspection ResultOfMethodCallIgnored
                oldPhoto.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            mStagedProfilePhoto.renameTo(oldPhoto);
            mStagedProfilePhoto = null;
        }
    }

    //
    // Photo Controls
    //
    public Bitmap getProfilePhoto() {
        // Prefers the staged file, then the stored profile photo. A decode that throws is logged,
        // and a null or failed decode falls back to the bundled default drawable.
        Bitmap bitmap = null;
        try {
            Context context =  SdkConfigController.getInstance().getAppContext();
            String photoFilename;
            if (mStagedProfilePhoto != null && mStagedProfilePhoto.exists()) {
                photoFilename = mStagedProfilePhoto.getAbsolutePath();
            } else {
                photoFilename = FilePathUtils.getProfilePhotoFilename(context);
            }
            // File paths come from the SdkConfigController app context, while the fallback
            // drawable below is loaded through mContext.
            bitmap = ImageUtils.getBitmapFromFile(photoFilename);
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        if (bitmap == null) {
            bitmap = BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.default_profile_photo_white);
        }
        return bitmap;
    }

    /**
     * Keeps a reference to the caller's file rather than copying it. A later
     * replacePhotoWithStagedPhoto renames this same file onto the profile path.
     */
    public void stageProfilePhoto(File photo) {
        mStagedProfilePhoto = photo;
    }

    /**
     * A null bitmap is ignored and any earlier staging stays. Otherwise the bitmap is written to
     * the fixed private stage path, overwriting a bitmap staged there before.
     */
    public void stageProfilePhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Context context =  SdkConfigController.getInstance().getAppContext();
        mStagedProfilePhoto = new File(FilePathUtils.getPrivateStagePhotoFilename(context));
        ImageUtils.saveBitmapToFile(mStagedProfilePhoto.getAbsolutePath(), bitmap);
    }

    /**
     * Writes straight to the profile photo path without staging. A null photo deletes the stored
     * file instead, so getProfilePhoto then shows the default image unless a photo is staged.
     */
    public void setProfilePhoto(Bitmap photo) {
        Context context =  SdkConfigController.getInstance().getAppContext();
        String photoFilename = FilePathUtils.getProfilePhotoFilename(context);
        if (photo == null) {
            File profilePhotoFile = new File(photoFilename);
            if (profilePhotoFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                profilePhotoFile.delete();
            }
        } else {
            ImageUtils.saveBitmapToFile(photoFilename, photo);
        }
    }

    /**
     * Only drops the reference. A file already written by stageProfilePhoto(Bitmap) stays on disk
     * until the next staging overwrites it.
     */
    public void revertProfilePhoto() {
        mStagedProfilePhoto = null;
    }

    /**
     * Drops any staged reference and deletes the stored photo file. clearCurrentUser calls this as
     * part of signing out locally.
     */
    public void clearProfilePhoto() {
        mStagedProfilePhoto = null;
        Context context =  SdkConfigController.getInstance().getAppContext();
        File oldPhoto = new File(FilePathUtils.getProfilePhotoFilename(context));
        if (oldPhoto.exists()) {
            //noinspection ResultOfMethodCallIgnored
            oldPhoto.delete();
        }
    }

    /**
     * Unlike getProfilePhoto, it returns null when nothing is staged or the staged file is
     * missing. There is no default-image fallback.
     */
    public Bitmap getStagedProfilePhoto() {
        Bitmap bitmap = null;
        if (mStagedProfilePhoto != null && mStagedProfilePhoto.exists()) {
            String photoFilename = mStagedProfilePhoto.getAbsolutePath();
            bitmap = ImageUtils.getBitmapFromFile(photoFilename);
        }
        return bitmap;
    }

    /**
     * Uses getCurrentUser, so an unauthenticated session pushes the temporary or empty user. Null
     * names are left out: first "Ann" with last null gives the real name "Ann".
     */
    public void syncProfileToRave(RaveCompletionListener listener) {
        final UserAccount userAccount = getCurrentUser();
        RaveUsersManager.RaveUserChanges userChanges = new RaveUsersManager.RaveUserChanges();
        userChanges.realName = ((userAccount.getFirstName() != null ? userAccount.getFirstName() : "") + " "
                + (userAccount.getLastName() != null ? userAccount.getLastName() : "")).trim();
        // The username is sent as the email field of the user changes.
        userChanges.email = userAccount.getUsername();
        RaveUsers.pushUserChanges(userChanges, new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException error) {
                // A failed user-changes push is only logged. The picture push below is still
                // attempted.
                if (error != null) {
                    SdkLog.e(error.toString());
                }

                // The staged file is checked when this callback runs, not when the sync started,
                // so staging or reverting in between changes what is pushed.
                if (mStagedProfilePhoto != null && mStagedProfilePhoto.exists()) {
                    RaveUsers.pushProfilePicture(mStagedProfilePhoto.getAbsolutePath(),
                            new RaveCompletionListener() {

                        @Override
                        public void onComplete(RaveException error) {
                            if (error != null) {
                                SdkLog.e(error.toString());
                            }
                            if (listener != null) {
                                // Only the picture push's error reaches the listener on this path.
                                // An error from the user-changes push was logged above but is not
                                // passed on.
                                listener.onComplete(error);
                            }
                        }

                    });
                } else {
                    if (listener != null) {
                        // With no staged photo, the listener gets the user-changes error, or null
                        // when the push succeeded.
                        listener.onComplete(error);
                    }
                }
            }

        });
    }

    //
    // User Functions
    //

    public void authenticateUser(String accessToken, SsoToken type, SdkAsyncTaskListener listener) {
        // The token and its SsoToken type go to the task as an Object array. The task's
        // constructor also receives the context and Neutron captured by init.
        UserAuthenticationTask userAuthenticationTask = new UserAuthenticationTask(mContext, listener, mNeutron);
        Object[] objects = {accessToken, type};
        // Every task launch in this class uses this pattern. An AsyncTask is started through
        // AsyncTaskInstrumentation.execute with the same arguments. Otherwise the task's own
        // execute is called directly.
        if (!(userAuthenticationTask instanceof AsyncTask)) {
            userAuthenticationTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) userAuthenticationTask, objects);
        }
    }

    public void authenticateUser(String username, String password, SdkAsyncTaskListener listener) {
        UserAuthenticationTask userAuthenticationTask = new UserAuthenticationTask(mContext, listener, mNeutron);
        // Same task class as the SSO overload. Only the contents of the argument array differ:
        // here it is username and password instead of token and type.
        Object[] objects = {username, password};
        if (!(userAuthenticationTask instanceof AsyncTask)) {
            userAuthenticationTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) userAuthenticationTask, objects);
        }
    }

    public void authenticateUserWithPhoneNumber(String accessToken, SsoToken type, SdkAsyncTaskListener listener) {
        // Takes the same inputs as the SSO authenticateUser overload but builds a
        // PhoneNumberAuthenticationTask with the same context and Neutron.
        PhoneNumberAuthenticationTask phoneNumberAuthenticationTask = new PhoneNumberAuthenticationTask(mContext, listener, mNeutron);
        Object[] objects = {accessToken, type};
        if (!(phoneNumberAuthenticationTask instanceof AsyncTask)) {
            phoneNumberAuthenticationTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) phoneNumberAuthenticationTask, objects);
        }
    }

    public void authenticateUserWithPhoneNumber(String phoneNumber, String password, SdkAsyncTaskListener listener) {
        PhoneNumberAuthenticationTask phoneNumberAuthenticationTask = new PhoneNumberAuthenticationTask(mContext, listener, mNeutron);
        // Phone number and password are passed in that order. The result is reported only through
        // the listener.
        Object[] objects = {phoneNumber, password};
        if (!(phoneNumberAuthenticationTask instanceof AsyncTask)) {
            phoneNumberAuthenticationTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) phoneNumberAuthenticationTask, objects);
        }
    }

    public void registerPhoneNumber(String phoneNumber, SdkAsyncTaskListener listener) {
        // Unlike the authentication tasks, this task is built from the listener alone, with no
        // context or Neutron.
        UploadUserPhoneNumberTask uploadUserPhoneNumberTask = new UploadUserPhoneNumberTask(listener);
        Object[] objects = {phoneNumber};
        if (!(uploadUserPhoneNumberTask instanceof AsyncTask)) {
            uploadUserPhoneNumberTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) uploadUserPhoneNumberTask, objects);
        }
    }

    public void verifyUserPhoneNumber(String phoneNumber, SdkAsyncTaskListener listener) {
        // Passes just the phone number. The outcome arrives only through the listener's onSuccess,
        // onFailure or onCancelled.
        VerifyUserNumberTask verifyUserNumberTask = new VerifyUserNumberTask(listener);
        Object[] objects = {phoneNumber};
        if (!(verifyUserNumberTask instanceof AsyncTask)) {
            verifyUserNumberTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) verifyUserNumberTask, objects);
        }
    }

    public void verifyPasscode(String phoneNumber, String passcode, SdkAsyncTaskListener listener) {
        SendCodeTask sendCodeTask = new SendCodeTask(listener);
        // The phone number and passcode go to SendCodeTask in that order.
        Object[] objects = {phoneNumber, passcode};
        if (!(sendCodeTask instanceof AsyncTask)) {
            sendCodeTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) sendCodeTask, objects);
        }
    }

    public void updateRaveUser(SdkAsyncTaskListener listener) {
        RaveUserUpdateTask raveUserTask = new RaveUserUpdateTask(listener);
        // The task receives an empty argument array.
        Object[] objects = {};
        if (!(raveUserTask instanceof AsyncTask)) {
            raveUserTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) raveUserTask, objects);
        }
    }

    public void submitNumberForPasswordReset(String phoneNumber, SdkAsyncTaskListener listener) {
        PasswordResetNumberTask passwordResetNumberTask = new PasswordResetNumberTask(listener);
        // First step of the phone-based reset. It sends only the number.
        // submitCodeForPasswordReset later sends the number, code and new password together.
        Object[] objects = {phoneNumber};
        if (!(passwordResetNumberTask instanceof AsyncTask)) {
            passwordResetNumberTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) passwordResetNumberTask, objects);
        }
    }

    public void submitCodeForPasswordReset(String phoneNumber, String code, String password, SdkAsyncTaskListener listener) {
        PasswordResetCodeTask passwordResetCodeTask = new PasswordResetCodeTask(listener);
        // Argument order is phone number, code, then new password.
        Object[] objects = {phoneNumber, code, password};
        if (!(passwordResetCodeTask instanceof AsyncTask)) {
            passwordResetCodeTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) passwordResetCodeTask, objects);
        }
    }

    public void registerUser(UserAccount account, String password, SdkAsyncTaskListener listener) {
        UserRegistrationTask userRegistrationTask = new UserRegistrationTask(listener);
        // The account object and password are passed to the task as they are. This method does not
        // call setCurrentUser.
        Object[] objects = {account, password};
        if (!(userRegistrationTask instanceof AsyncTask)) {
            userRegistrationTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) userRegistrationTask, objects);
        }
    }

    public void uploadUserUpdate(final SdkAsyncTaskListener listener) {
        // Wraps the caller's listener so that a successful upload is followed by a sync to Rave
        // before success is reported. Failure and cancellation are passed straight through.
        UploadUserUpdateTask uploadUserUpdateTask = new UploadUserUpdateTask(new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(final TaskResult taskResult) {
                syncProfileToRave(new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException error) {
                        // Runs whether or not the Rave sync reported an error, and before the
                        // caller hears of success. So the staged photo becomes the stored one once
                        // the upload succeeds.
                        replacePhotoWithStagedPhoto();
                        if (listener != null) {
                            // Success is reported with the upload task's result. A Rave error
                            // reaches only the log.
                            listener.onSuccess(taskResult);
                        }
                    }
                });
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                if (listener != null) {
                    listener.onFailure(taskResult);
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                if (listener != null) {
                    listener.onCancelled(taskResult);
                }
            }
        });
        // The upload task gets no arguments.
        Object[] objects = {};
        if (!(uploadUserUpdateTask instanceof AsyncTask)) {
            uploadUserUpdateTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) uploadUserUpdateTask, objects);
        }
    }

    public void getTabHistory(SdkAsyncTaskListener listener) {
        TabHistoryTask tabHistoryTask = new TabHistoryTask(listener);
        // With an empty array the task makes its first request. The overload below passes a
        // nextRequestUrl instead.
        Object[] objects = {};
        if (!(tabHistoryTask instanceof AsyncTask)) {
            tabHistoryTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) tabHistoryTask, objects);
        }
    }

    public void getTabHistory(SdkAsyncTaskListener listener, String nextRequestUrl) {
        TabHistoryTask tabHistoryTask = new TabHistoryTask(listener);
        // Passes the caller-supplied next-page URL as the only argument.
        Object[] objects = {nextRequestUrl};
        if (!(tabHistoryTask instanceof AsyncTask)) {
            tabHistoryTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) tabHistoryTask, objects);
        }
    }

    public void signOutCurrentUser(SdkAsyncTaskListener listener) {
        // The MidaLor logout is started but not awaited, and its error is only logged. SignOutTask
        // starts right after, and the caller's listener reports only that task's outcome.
        MidaLor.logOut(new RaveCompletionListener() {

            @Override
            public void onComplete(RaveException exception) {
                if (exception != null) {
                    SdkLog.e(exception.toString());
                }
            }

        });
        SignOutTask signOutTask = new SignOutTask(listener);
        Object[] objects = {};
        if (!(signOutTask instanceof AsyncTask)) {
            signOutTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) signOutTask, objects);
        }
    }

    public void passwordReset(String username, SdkAsyncTaskListener listener) {
        PasswordResetTask passwordResetTask = new PasswordResetTask(listener);
        // The username is the only argument. The result comes back only through the listener.
        Object[] objects = {username};
        if (!(passwordResetTask instanceof AsyncTask)) {
            passwordResetTask.execute(objects);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) passwordResetTask, objects);
        }
    }

    /**
     * Called synchronously on the thread that calls setCurrentUser, including the call made from
     * init.
     */
    public interface UserChangeListener {
        void onUserChanged(UserAccount userAccount);
    }

}
