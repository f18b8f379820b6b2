package com.elvitro.tabbedoutsdk.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores the clicks coming within a second of the last one it passed on, so
 * a double tap does not run the action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MILLIS = 1000;

    private long mLastClickTime;

    /**
     * Called for a click that is not a repeat of the one before it.
     */
    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL_MILLIS) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
