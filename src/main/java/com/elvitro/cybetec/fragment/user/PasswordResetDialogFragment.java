/*
 * Confirmation dialog asking whether to reset the password. showDialog builds a non-cancelable
 * instance, removes any dialog already registered under TAG, stores the caller's listener in a
 * static field and shows the new one. "Yes" opens ForgotPasswordActivity and drops the listener
 * without calling it. "No" dismisses and reports onCancelled(null) to the listener. The listener
 * is also dropped when the hosting activity finishes.
 */
package com.elvitro.cybetec.fragment.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.user.ForgotPasswordActivity;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;

public class PasswordResetDialogFragment extends BaseDialogFragment {

    protected static final String TAG = "passwordReset";
    private static final String EMAIL_TAG = "email";
    /**
     * Static, so it outlives any one instance and a dialog recreated by the framework still
     * reaches it. All instances share it, and each showDialog call replaces it.
     */
    private static SdkAsyncTaskListener sListener;

    private AlertDialog mAlertDialog;

    public static PasswordResetDialogFragment newInstance(String emailAddress) {
        PasswordResetDialogFragment frag = new PasswordResetDialogFragment();
        Bundle args = new Bundle();
        args.putString(EMAIL_TAG, emailAddress);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.password_reset_prompt_message)
                .setPositiveButton(R.string.tosdk_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                        startActivity(intent);
                        // The caller gets no callback on this path; it learns nothing beyond the
                        // new activity starting.
                        sListener = null;
                    }
                })
                .setNegativeButton(R.string.tosdk_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        if (sListener != null) {
                            // Cancellation passes null as the TaskResult, so listeners must not
                            // read it here.
                            sListener.onCancelled(null);
                        }
                        sListener = null;
                    }
                })
                .create();
        return mAlertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the activity is really finishing. A destroy during a configuration
        // change keeps the listener for the recreated dialog.
        if (getActivity() != null && getActivity().isFinishing()) {
            sListener = null;
        }
    }

    public static void showDialog(FragmentManager fragmentManager, String email, SdkAsyncTaskListener listener) {
        PasswordResetDialogFragment fragment = PasswordResetDialogFragment.newInstance(email);
        // With cancel off, back presses and outside touches do not close it; only the two buttons
        // do.
        fragment.setCancelable(false);
        if (!fragment.isVisible()) {
            // Runs before the listener is replaced and the new dialog is shown under the same TAG.
            removeFragment(fragmentManager, TAG);
            sListener = listener;
            fragment.show(fragmentManager, TAG);
        }
    }

}
