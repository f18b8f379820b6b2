/*
 * Sign-in base fragment with two helpers: one navigates to settings when PreferedTipValidator says
 * a new preferred tip is required, and the other starts the profile info activity.
 */
package com.elvitro.cybetec.fragment.user;

import android.content.Intent;

import com.elvitro.cybetec.activity.user.ProfileInfoActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.util.PreferedTipValidator;

public class SignInFragment extends BaseFragment {

    public void requestNewPreferredTipIfNeccesary() {
        if (PreferedTipValidator.newInstance(getActivity().getBaseContext()).userMustEnterNewPreferredTip()) {
            getNavigationCallbacks().navigateToSettings();
        }
    }

    protected void launchProfileInfo() {
        Intent profileInfoIntent = new Intent(getActivity(), ProfileInfoActivity.class);
        startActivity(profileInfoIntent);
    }
}
