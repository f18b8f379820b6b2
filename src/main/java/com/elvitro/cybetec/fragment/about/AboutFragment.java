/*
 * Shows an about screen with a version label and buttons that open the legal text, the privacy
 * page in a browser, the phone dialer, a prefilled support email and the store listing.
 * onCreateView inflates the layout and keeps each view in a field. onActivityCreated, which the
 * fragment lifecycle runs after onCreateView, then wires the click listeners and sets the version
 * text through updateUI. The options menu adds one entry, which asks the host's navigation
 * callbacks for the Google legal notice.
 */
package com.elvitro.cybetec.fragment.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.util.EmailBuilder;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * @class displays application version and support options.
 */
public class AboutFragment extends BaseFragment
{
    private static final String TO_PRIVACY_URL =  "http://www.app-vendor.example/privacy";

    private View mFragmentView;

    private View mCallSupportButton;
    private View mEmailSupportButton;
    private TextView mVersionView;

    private View mEulaButton;
    private View mRateAppButton;
    private View mPrivacyButton;

    @Override
    public void onActivityCreated(final Bundle savedInstance)
    {
        super.onActivityCreated(savedInstance);

        // Tell android to retain this fragment
        setRetainInstance(true);
        // Without this call the framework does not invoke onCreateOptionsMenu, so the legal notice
        // entry would not appear.
        setHasOptionsMenu(true);

        // Relies on onCreateView having already filled every view field that updateUI
        // dereferences.
        updateUI();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mFragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        mCallSupportButton = mFragmentView.findViewById(R.id.btn_call_support);
        mEmailSupportButton = mFragmentView.findViewById(R.id.btn_email_support);
        mVersionView = (TextView) mFragmentView.findViewById(R.id.version);
        mRateAppButton = mFragmentView.findViewById(R.id.btn_google_play);

        mEulaButton = mFragmentView.findViewById(R.id.btn_to_eula);
        mPrivacyButton = mFragmentView.findViewById(R.id.btn_to_privacy);

        return mFragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_fragment_about, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled;
        // Only the license item is handled here; any other id goes to the superclass, and its
        // return value is passed back.
        switch (item.getItemId())
        {
            case R.id.menu_google_play_license:
                getNavigationCallbacks().navigateToGoogleLegalNotice();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    private void updateUI()
    {
        mEulaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNavigationCallbacks().navigateToEula();
            }
        });
        mPrivacyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The activity is passed wrapped in a WeakReference, as in the dialer and store
                // handlers below.
                ActionUtils.openUrlInBrowser(new WeakReference<Activity>(getActivity()),TO_PRIVACY_URL);
            }
        });

        mCallSupportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActionUtils.openDialer(new WeakReference<Activity>(getActivity()), getString(R.string.tabbed_out_phone));
            }
        });
        mEmailSupportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marks the user as having contacted support each time this button is tapped,
                // before the email is built.
                TOAnalytics.setCustomUserAttribute("has_contacted_support", true);

                // The signature resource is a format string whose placeholders are filled in this
                // order: app version name, OS release, combined device model, device id, the
                // current user's full name, then username. Locale.US keeps number formatting
                // independent of the device locale.
                String emailBody = String.format(Locale.US,
                        getString(R.string.tabbed_out_email_signature),
                        BuildUtils.getVersionName(getActivity()), android.os.Build.VERSION.RELEASE, DeviceUtils.getDeviceCombinedModel(),
                        DeviceUtils.getDeviceId(getActivity()), UserController.getInstance().getCurrentUser().getFullName(),
                        UserController.getInstance().getCurrentUser().getUsername());

                // Address, subject and body go into the builder, and the built email is sent with
                // the current activity as context.
                new EmailBuilder().withAddress(getString(R.string.tabbed_out_email_address))
                        .withSubject(getString(R.string.tabbed_out_email_subject))
                        .withBody(emailBody)
                        .build().send(getActivity());
            }
        });
        mRateAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActionUtils.openCybeTecInGooglePlayStore(new WeakReference<Activity>(getActivity()));
            }
        });

        // The label combines the installed version, the build number compiled into BuildConfig and
        // the localized word for version.
        mVersionView.setText(BuildUtils.getAboutScreenVersionString(getActivity(),
                com.elvitro.cybetec.BuildConfig.JENKINS_BUILD,
                getString(R.string.version_capitalized)));
    }
}
