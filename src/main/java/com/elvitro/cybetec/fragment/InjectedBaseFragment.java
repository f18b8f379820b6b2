/*
 * Requires the host activity to be an InjectedBaseActivity, throwing IllegalArgumentException
 * otherwise, and passes that activity's component to the subclass's inject.
 */
package com.elvitro.cybetec.fragment;

import android.os.Bundle;

import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.activity.InjectedBaseActivity;

/**
 * A base fragment that injects itself from the component of its InjectedBaseActivity.
 */
public abstract class InjectedBaseFragment extends BaseFragment {

    @Override
    public void onActivityCreated(final Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        if (!(getActivity() instanceof InjectedBaseActivity)) {
            throw new IllegalArgumentException(
                    "Attached an InjectedBaseFragment to a non InjectedBaseActivity");
        }
        InjectedBaseActivity activity = (InjectedBaseActivity) getActivity();
        // Runs after super.onActivityCreated, so mApplication is already set when inject executes;
        // it runs again each time onActivityCreated does.
        inject(activity.component());
    }

    protected abstract void inject(ActivityComponent activityComponent);
}
