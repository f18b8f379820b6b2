/*
 * Shows the password-reset fragment under a titled action bar; back uses only the default
 * behaviour, with no extra cleanup.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.PasswordResetFragment;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class PasswordResetActivity extends BaseActivity {

    PasswordResetFragment mPasswordResetFragment;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        DisplayUtils.setActionBarTitle(this, getString(R.string.password_reset));

        // The fragment is declared in the layout and found by id, so this lookup has to come after
        // setContentView.
        mPasswordResetFragment =
                (PasswordResetFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_password_reset);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}
