package com.elvitro.cybetec.fragment.tab;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.TOMessageDialogFragment;

/**
 * Tells the user that this venue takes tabs through the Newcleus payment system, which this build
 * has switched off.
 */
public class NewcleusCompatibilityDialog extends TOMessageDialogFragment {

    public static NewcleusCompatibilityDialog newInstance() {
        NewcleusCompatibilityDialog dialog = new NewcleusCompatibilityDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().putString("title", getString(R.string.newcleus_compatibility_title));
        getArguments().putString("message1", getString(R.string.newcleus_compatibility_message));
    }
}
