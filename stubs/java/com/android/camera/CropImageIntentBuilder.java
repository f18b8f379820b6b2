// Stand-in for com.android.camera.CropImageIntentBuilder (android-cropimage, not served): builds the intent that
// asks a crop activity (the standard "com.android.camera.action.CROP") to crop the source image to the output size
// and save it to the output URI.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {
    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    private final int mOutputX;
    private final int mOutputY;
    private final Uri mSaveUri;
    private boolean mScale;
    private boolean mScaleUpIfNeeded;
    private Uri mSourceImage;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        mOutputX = outputX;
        mOutputY = outputY;
        mSaveUri = saveUri;
    }

    public CropImageIntentBuilder setScale(boolean scale) {
        mScale = scale;
        return this;
    }

    public CropImageIntentBuilder setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
        mScaleUpIfNeeded = scaleUpIfNeeded;
        return this;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        mSourceImage = sourceImage;
        return this;
    }

    /** The crop keeps the output's aspect ratio; the cropper may read the source and write the output URI. */
    public Intent getIntent(Context context) {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(mSourceImage, "image/*");
        intent.putExtra("outputX", mOutputX);
        intent.putExtra("outputY", mOutputY);
        intent.putExtra("aspectX", mOutputX);
        intent.putExtra("aspectY", mOutputY);
        intent.putExtra("scale", mScale);
        intent.putExtra("scaleUpIfNeeded", mScaleUpIfNeeded);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
