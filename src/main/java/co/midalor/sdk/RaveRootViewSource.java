package co.midalor.sdk;

import android.view.ViewGroup;

/**
 * Supplies the view that Rave scenes are attached to.
 */
public interface RaveRootViewSource {
    public ViewGroup getRootView();
}
