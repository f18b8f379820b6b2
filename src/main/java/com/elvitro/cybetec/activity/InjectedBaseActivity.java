package com.elvitro.cybetec.activity;

import com.elvitro.cybetec.application.TOApplication;

/**
 * A BaseActivity that hands its InjectedBaseFragments one activity-scoped component, built from the
 * application's component.
 */
public class InjectedBaseActivity extends BaseActivity {

    private ActivityComponent mActivityComponent;

    public ActivityComponent component() {
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .applicationComponent(TOApplication.getComponent())
                    .build();
        }
        return mActivityComponent;
    }
}
