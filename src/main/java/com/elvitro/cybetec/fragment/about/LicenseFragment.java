/*
 * Shows the bundled terms of service in a WebView and, when acceptance is still needed, an OK
 * button that records it. The host activity's result starts as canceled and turns OK only after
 * the button is pressed. At that point the current version code is saved as accepted and the
 * activity finishes. The host must be a LicenseActivity, whose transitionsFromPasscodeSent flag
 * changes the button label to close.
 */
package com.elvitro.cybetec.fragment.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.about.LicenseActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.tabbedoutsdk.util.BuildUtils;

public class LicenseFragment extends BaseFragment {

    private static final String LICENSE_URL = "file:///android_asset/terms_of_service.html";

    private View mFragmentView;
    private WebView mWebView;
    private View mLayoutButtons;
    private Button mButtonOK;

    @Override
    public void onActivityCreated(final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // Tell android to retain this fragment
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Canceled is the default result, so leaving without pressing OK reports no acceptance.
        getActivity().setResult(Activity.RESULT_CANCELED);
        int currentVersion = BuildUtils.getVersionCode(getActivity());
        // The buttons are hidden only when the stored accepted version code is strictly greater
        // than the current one. Stored 12 with current 10 hides them, while stored 10 with current
        // 10 shows them and attaches the listener.
        if (InternalState.getLastVersionCodeWithAcceptedLicense(getActivity()) > currentVersion) {
            mLayoutButtons.setVisibility(View.GONE);
        } else {
            mLayoutButtons.setVisibility(View.VISIBLE);
            attachListeners();
        }
        mWebView.loadUrl(LICENSE_URL);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_license, container, false);
        mWebView = (WebView) mFragmentView.findViewById(R.id.web_view);
        mLayoutButtons = mFragmentView.findViewById(R.id.layout_buttons);
        mButtonOK = (Button) mFragmentView.findViewById(R.id.button_ok);
        determineSubmissionText();
        return mFragmentView;
    }

    private void determineSubmissionText() {
        if (((LicenseActivity) getActivity()).transitionsFromPasscodeSent()) {
            mButtonOK.setText(getString(R.string.close));
        }
    }

    private void attachListeners() {
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the running version code, so the check in onActivityCreated compares
                // against it on later openings.
                InternalState.setLastVersionCodeWithAcceptedLicense(getActivity(), BuildUtils.getVersionCode(getActivity()));
                Intent returningIntent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, returningIntent);
                getActivity().finish();
            }
        });
    }
}
