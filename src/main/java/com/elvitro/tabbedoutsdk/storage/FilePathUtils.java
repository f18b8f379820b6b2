/*
 * Builds absolute paths in the app's private files directory for a profile photo and a staged copy
 * of it, both resolved against context.getFilesDir().
 */
package com.elvitro.tabbedoutsdk.storage;

import android.content.Context;

import java.io.File;

public class FilePathUtils {
    private static final String CACHE_BASE_FILE_FOLDER = "/com.elvitro.cybetec";
    /**
     * Ends with a slash so a file name can be appended directly.
     */
    public static final String CACHE_BASE_FILE_FOLDER_FOR_ISSUERS = CACHE_BASE_FILE_FOLDER + "/issuers/";

    public static final String PHOTO_FILE_NAME = "PHOTO.PNG";
    public static final String STAGE_PHOTO_FILE_NAME = "STAGED_PHOTO.PNG";

    public static String getProfilePhotoFilename(Context context) {
        File photoFile = new File(context.getFilesDir(), PHOTO_FILE_NAME);
        return photoFile.getAbsolutePath();
    }

    public static String getPrivateStagePhotoFilename(Context context) {
        File photoFile = new File(context.getFilesDir(), STAGE_PHOTO_FILE_NAME);
        return photoFile.getAbsolutePath();
    }

}
