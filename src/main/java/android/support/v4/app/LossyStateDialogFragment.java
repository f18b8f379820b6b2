package android.support.v4.app;

/**
 * DialogFragment that can be shown after the host saved its state: the commit allows state loss
 * instead of throwing. It lives in the support package to set DialogFragment's package-private
 * mDismissed and mShownByMe flags the way show() does.
 */
public class LossyStateDialogFragment extends DialogFragment {

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
