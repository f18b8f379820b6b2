package com.elvitro.cybetec.activity.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

/**
 * Hosts the licence (EULA) fragment. Leaving by Back tells the caller with BACK_PRESSED_ON_LICENSE,
 * which the sign-in and tutorial screens read to cancel their flow.
 */
public class LicenseActivity extends BaseActivity {

    public static final String EXTRA_FROM_PASSCODE_SENT = "com.elvitro.cybetec.intent.EXTRA_FROM_PASSCODE_SENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        DisplayUtils.setActionBarTitle(this, getString(R.string.license_title));
    }

    /**
     * True when the passcode-sent screen opened the licence, which then only needs a close button.
     */
    public boolean transitionsFromPasscodeSent() {
        return getIntent().getBooleanExtra(EXTRA_FROM_PASSCODE_SENT, false);
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("BACK_PRESSED_ON_LICENSE", true));
        super.onBackPressed();
    }
}
