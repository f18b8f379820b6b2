// Stand-in for com.upsight.android.analytics.session.UpsightSessionCallbacks (Upsight, not served by any registry):
// what an app is told when an Upsight session starts or resumes.
package com.upsight.android.analytics.session;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;

public interface UpsightSessionCallbacks {
    void onStart(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo);

    void onStarted(UpsightContext upsight);

    void onResume(UpsightSessionContext sessionContext, UpsightSessionInfo sessionInfo);

    void onResumed(UpsightContext upsight);
}
