/*
 * Gives the app's fragments their shared state: the application object, fetched once the host
 * activity exists, and the open-tabs check read from its session data.
 */
package com.elvitro.cybetec.fragment;

import android.os.Bundle;

import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.util.NavigationCallbacks;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;

public class BaseFragment extends SdkBaseFragment {

    protected TOApplication mApplication;

    @Override
    public void onActivityCreated(final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        mApplication = (TOApplication) getActivity().getApplication();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected NavigationCallbacks getNavigationCallbacks() {
        // Returns null when the host activity does not implement NavigationCallbacks, so callers
        // depend on the host type.
        return (getActivity() instanceof NavigationCallbacks) ?
                (NavigationCallbacks) getActivity() : null;
    }

    /**
     * Only valid after onActivityCreated, because mApplication is assigned there.
     */
    protected boolean userHasOpenTabs() {
        return mApplication.getSessionData().getOpenTabs().size() > 0;
    }


}
