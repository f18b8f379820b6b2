/*
 * Produces a cropped 512x512 profile photo in two steps. acquireNewProfileImage opens a chooser
 * that offers gallery apps and every camera activity. The host activity must pass its results to
 * onActivityResult, which fills a temporary file and starts a crop into a permanent file, then
 * reports through PictureUtilityCallback. Both files sit in a folder under the app's internal
 * files dir and reach other apps as FileProvider URIs. setCallback must be called before results
 * arrive, because the reporting paths call the callback without a null check.
 */
package com.elvitro.cybetec.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.android.camera.CropImageIntentBuilder;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.tabbedoutsdk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureUtility {

    private static final int OUTPUT_HEIGHT = 512;
    private static final int OUTPUT_WIDTH = 512;
    private static final String CHOOSER_TITLE = "Select Source";
    private static final String IMAGE_TYPE = "image/*";
    private static final String IMAGES_PATH = "temporary_images";
    private static final String TEMP_PROFILE_PHOTO_FILENAME = "temp_profile_photo.jpg";
    private static final String PROFILE_PHOTO_FILENAME = "profile_photo.jpg";

    private Context context;
    private Activity activity;
    private PictureUtilityCallback callback;

    public PictureUtility(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void setCallback(PictureUtilityCallback callback) {
        this.callback = callback;
    }

    /**
     * The result returns under REQUEST_MEDIA_IMAGE_REQUEST.
     */
    public void acquireNewProfileImage() {
        Intent chooserIntent = createSourceChooserIntent();
        getActivity().startActivityForResult(chooserIntent, IntentConstants.REQUEST_MEDIA_IMAGE_REQUEST);
    }

    /**
     * Gallery pick is the chooser's main intent, and one explicit capture intent for each camera
     * activity is added beside it.
     */
    private Intent createSourceChooserIntent() {

        List<Intent> cameraIntents = new ArrayList<>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);

        for (ResolveInfo res : listCam) {

            ActivityInfo activityInfo = res.activityInfo;

            if (activityInfo == null) {
                TOLog.e("[!] ActivityInfo is null for " + res.resolvePackageName);
            } else {

                String packageName = activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                // All camera intents point at the same temporary file, so the chosen app writes
                // its photo there.
                File image = getTempCameraOutputFile();
                Uri imageUri = getProviderUriForFile(image);

                // The camera package gets read and write access to the content URI both here and
                // through the intent flags below, so that it can write the photo into this app's
                // file.
                context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                cameraIntents.add(intent);
            }
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType(IMAGE_TYPE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, CHOOSER_TITLE);

        // With no camera app installed, this array is empty and only gallery sources show.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        return chooserIntent;
    }

    // Utility functions

    private Context getContext() {
        return context;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * If mkdirs fails, the error is only logged and the path is still returned.
     */
    private File getCameraOutputPath(Context inContext) {
        File path = new File(inContext.getFilesDir(), IMAGES_PATH);

        if (!path.exists())
            path.mkdirs();

        if (!path.exists()) {
            TOLog.e("[!] Camera output path does not exist! [" + path + "]");
        }

        return path;
    }

    /**
     * The authority has to match a FileProvider declared for this app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private String getCaptureImageFileProvider() {
        return context.getResources().getString(R.string.camera_file_provider_authorities);
    }

    private File getTempCameraOutputFile() {
        return new File(getCameraOutputPath(context), TEMP_PROFILE_PHOTO_FILENAME);
    }

    private File getLocalProfilePhotoFile() {
        return new File(getCameraOutputPath(context), PROFILE_PHOTO_FILENAME);
    }

    private Uri getProviderUriForFile(File file) {
        return FileProvider.getUriForFile(getContext(), getCaptureImageFileProvider(), file);
    }

    /**
     * Crops the source into profile_photo.jpg at 512x512, scaling smaller images up; the result
     * returns under REQUEST_MEDIA_IMAGE_CROP.
     */
    private void cropImageAtUri(final Uri imageUri) {
        // Store cropped image
        Uri croppedImageUri = getProviderUriForFile(getLocalProfilePhotoFile());

        Intent cropIntent = new CropImageIntentBuilder(OUTPUT_WIDTH, OUTPUT_HEIGHT, croppedImageUri)
                .setScale(true)
                .setSourceImage(imageUri)
                .setScaleUpIfNeeded(true)
                .getIntent(getContext());

        getActivity().startActivityForResult(cropIntent, IntentConstants.REQUEST_MEDIA_IMAGE_CROP);
    }

    /**
     * Other request codes fall through untouched, so the host can forward all of its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentConstants.REQUEST_MEDIA_IMAGE_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    File profilePic = getTempCameraOutputFile();

                    // A gallery pick returns its image as data and is copied into the temp file; a
                    // camera capture with no data means the photo is already in the temp file
                    // through EXTRA_OUTPUT.
                    if (data != null && data.getData() != null) {
                        try {
                            profilePic.createNewFile();
                            Uri pickedImageUri = data.getData();
                            FileUtils.copyUriToFile(getActivity(), pickedImageUri, profilePic);
                            // copyUriToFile only logs a failed read, which leaves the file empty.
                            if (profilePic.length() == 0) {
                                throw new IOException("Nothing copied from " + pickedImageUri);
                            }
                        } catch (Exception e) {
                            // Any exception here, including the empty-copy one, ends the flow with
                            // null and starts no crop.
                            TOLog.e(Log.getStackTraceString(e));
                            callback.onPictureAcquired(null);
                            return;
                        }
                    }

                    final Uri imageUri = getProviderUriForFile(profilePic);

                    cropImageAtUri(imageUri);
                } else {
                    // Cancelling the chooser also lands here, so the callback gets null for both
                    // cancel and failure, unlike at the crop step.
                    TOLog.e("Failed!");
                    callback.onPictureAcquired(null);
                }
                break;
            }

            case IntentConstants.REQUEST_MEDIA_IMAGE_CROP: {

                // Delete temporary profile pic as it's not needed anymore
                try {
                    // The temp file goes whatever the crop result; only the cropped file is kept.
                    getTempCameraOutputFile().delete();
                } catch (Exception e) {
                    TOLog.w("Error deleting temporary profile pic: " + e.getMessage());
                }

                // A cancelled crop reports nothing at all, while any other code that is not OK
                // reports null.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onPictureAcquired(getLocalProfilePhotoFile());
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    // Something went wrong, notify callback
                    callback.onPictureAcquired(null);
                }
                break;
            }
        }
    }

    /* Callback */

    public interface PictureUtilityCallback {
        /**
         * Receives the cropped photo file, or null when picking, copying or cropping failed.
         */
        void onPictureAcquired(File imageFile);
    }

}
