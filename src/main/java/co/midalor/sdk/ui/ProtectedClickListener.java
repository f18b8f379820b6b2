package co.midalor.sdk.ui;

import android.view.View;

/**
 * OnClickListener with a stopped state that can be resumed
 */
public abstract class ProtectedClickListener implements View.OnClickListener {

    private boolean isStopped;

    /**
     * Resume protected onClick listener
     */
    public void onResume() {
        this.isStopped = false;
    }
}
