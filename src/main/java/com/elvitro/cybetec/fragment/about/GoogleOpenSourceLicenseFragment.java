/*
 * Shows the open source license text provided by Google Play Services. A worker thread started
 * from onCreateView fetches the text and stores it in mGoogleText. The worker then sends an empty
 * message to mLicenseHandler, which puts the text into the TextView.
 */
package com.elvitro.cybetec.fragment.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleOpenSourceLicenseFragment extends BaseFragment
{
    private TextView mTextView;

    private String mGoogleText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_google_open_source_license, container, false);
        mTextView = (TextView) fragmentView.findViewById(R.id.textview);
        // The fetch runs off the main thread, so the view is returned at once and filled in when
        // the message arrives.
        Thread worker = new Thread()
        {
            public void run()
            {
                mGoogleText = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getActivity());
                mLicenseHandler.sendEmptyMessage(0);
            }
        };
        worker.start();

        return fragmentView;
    }

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the fragment, so
     * handleMessage runs there.
     */
    Handler mLicenseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (null != mTextView && mGoogleText != null)
            {
                mTextView.setText(mGoogleText);
            }
        }
    };

}
