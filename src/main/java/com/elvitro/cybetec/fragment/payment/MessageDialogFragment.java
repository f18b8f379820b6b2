/*
 * Runs a full-screen transparent dialog that shows either a progress spinner or a success or error
 * icon, each with an optional message, and fades these pieces in and out. Callers get an instance
 * from newInstance with a FragmentManager, may call init and the chained setters, then call
 * showProgress or show. A later hideProgress either dismisses the spinner or swaps it for the
 * result icon. Once the dialog is built, showView fades the container in and, after the fade time,
 * branches on mShowProgressIndicator; dismissal goes through remove, and onDismiss runs the
 * optional listener and may finish the activity.
 */
package com.elvitro.cybetec.fragment.payment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.util.AnimationUtils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class MessageDialogFragment extends DialogFragment  implements TraceFieldInterface {

    /**
     * Used as the fragment tag whenever the dialog is added through show.
     */
    private static String TAG = "ProgressIndicatorFragment";

    private static int FADEIN_TIME = 500;
    /**
     * 700 ms: the 500 ms fade-in time plus 200.
     */
    private static int FADEOUT_TIME = MessageDialogFragment.FADEIN_TIME + 200;
    private static int SHOW_MESSAGE_TIME = 4000; // 4 seconds
    /**
     * Holds only the most recently created instance, since each newInstance call replaces it.
     */
    private static MessageDialogFragment mMessageDialogFragment;

    @InjectView(R.id.to_progressbar)
    View mCybetecProgressIndicator;

    @InjectView(R.id.progressIndicator)
    ProgressBar mProgressIndicator;

    @InjectView(R.id.actionError)
    View mActionError;
    @InjectView(R.id.actionSuccess)
    View mActionSuccess;

    @InjectView(R.id.messageText)
    TextView mProgressIndicatorText;

    private FragmentManager mFragmentManager;
    private DialogInterface.OnDismissListener mDismissListener;

    private boolean mShowProgressIndicator;
    private String mMessage;
    private boolean mError = false;
    private boolean mDismissOnUserAction;
    private boolean mFinishActivity; // true: finish the activity once dismissed
    private int mShowMessageTime; // interval between show fail/success to dismiss
    /**
     * The manager is kept on the instance because showProgress and show add the dialog with it.
     * Fields that init would set stay at Java defaults until init runs, so without init
     * mShowMessageTime is 0.
     */
    public static MessageDialogFragment newInstance(FragmentManager fragmentManager) {
        mMessageDialogFragment = new MessageDialogFragment();
        mMessageDialogFragment.mFragmentManager = fragmentManager;
        return mMessageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, as the framework requires for window
        // features.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getActivity().getLayoutInflater().inflate(R.layout.cybetec_progress_indicator, null);
        dialog.setContentView(view);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Width and height are set to the display size in pixels, so the transparent overlay
        // covers the whole screen.
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);

        // Injection must come before showView, which reads the bound views.
        ButterKnife.inject(this, view);
        showView();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal, so the listener and the optional activity finish follow
        // it.
        postDismissDestroy();
    }

    /**
     * Resets the options to their defaults, but mError is left as it is. Returns this fragment.
     */
    public MessageDialogFragment init () {
        mShowProgressIndicator = false;
        mDismissOnUserAction = false;
        mFinishActivity = false;
        mShowMessageTime = SHOW_MESSAGE_TIME;
        mDismissListener = null;
        mMessage = null;
        return this;
    }

    public MessageDialogFragment canCancel(boolean cancel) {
        // Controls whether the back button or a touch outside can dismiss the dialog.
        setCancelable(cancel);
        return this;
    }
    public MessageDialogFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mDismissListener = onDismissListener;
        return this;
    }

    public MessageDialogFragment finishActivity(boolean finish) {
        this.mFinishActivity = finish;
        return this;
    }
    public MessageDialogFragment dismissOnUserAction(boolean dismiss) {
        this.mDismissOnUserAction = dismiss;
        return this;
    }
    public MessageDialogFragment setShowMessageTime(int msec) {
        this.mShowMessageTime = msec;
        return this;
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(String message) {
        mMessage = message;
        mShowProgressIndicator = true;
        // If the dialog already exists, only the fields change; they take effect wherever later
        // steps read them, such as the branch at the end of the fade-in.
        if (getDialog() == null) {
            show(mFragmentManager, TAG);
        }
    }


    public void show(boolean error) {
        show(error, null);
    }
    public void show(boolean error, String message) {
        mError = error;
        mMessage = message;
        // False sends the post-fade branch to showMessageWithAction instead of the spinner.
        mShowProgressIndicator = false;
        if (getDialog() == null) {
            show(mFragmentManager, TAG);
        }
    }

    public boolean isCybetecProgressOn() {
        // False before injection, after reset, and after remove hides the container; the hide
        // methods use this to ignore requests when nothing is shown.
        return(mCybetecProgressIndicator != null &&
                mCybetecProgressIndicator.getVisibility() == View.VISIBLE);
    }

    public void hideProgress() {
        // Fades everything out and dismisses with no result icon. It does nothing unless the
        // container is visible and the dialog is showing.
        if (isCybetecProgressOn() && getDialog() != null && getDialog().isShowing()) {
            progressOff();
        }
    }
    public void hideProgress(boolean error) { hideProgress(error, null); }
    public void hideProgress(boolean error, String msg)
    {
        if (isCybetecProgressOn() && getDialog() != null && getDialog().isShowing()) {
            // Keeps the dialog up and replaces the spinner with the result icon and message, then
            // dismisses on the schedule delayProgressOff sets.
            mError = error;
            mMessage = msg;
            progressOffWithMessage();
        }
    }

    private void showView() {
            // clearView first hides every child, and the container starts at alpha 0 so fadeIn
            // animates from fully transparent.
            clearView();
            mCybetecProgressIndicator.setAlpha(0f);
            mCybetecProgressIndicator.setVisibility(View.VISIBLE);
            AnimationUtils.fadeIn(mCybetecProgressIndicator, FADEIN_TIME);
            // Posted on the view, so it runs on the UI thread once the 500 ms fade-in ends, and it
            // reads mShowProgressIndicator only then.
            mCybetecProgressIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mShowProgressIndicator) {
                        progressOn();
                    } else {
                        showMessageWithAction();
                    }
                }
            }, FADEIN_TIME);
    }

    private void progressOn() {
        mProgressIndicator.setAlpha(0f);
        mProgressIndicator.setVisibility(View.VISIBLE);
        AnimationUtils.fadeIn(mProgressIndicator, FADEIN_TIME);
        showMessage();
    }

    private void progressOff() {
        // Both fades last 700 ms, and remove is posted for the same delay so dismissal waits until
        // they finish.
        AnimationUtils.fadeOut(mCybetecProgressIndicator, FADEOUT_TIME);
        AnimationUtils.fadeOut(mProgressIndicatorText, FADEOUT_TIME);
        mCybetecProgressIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }, FADEOUT_TIME);
    }

    private void progressOffWithMessage() {
        AnimationUtils.fadeOut(mProgressIndicator, FADEOUT_TIME);
        AnimationUtils.fadeOut(mProgressIndicatorText, FADEOUT_TIME);
        mProgressIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is hidden only after its fade-out, just before the result icon
                // appears in its place.
                mProgressIndicator.setVisibility(View.INVISIBLE);
                showMessageWithAction();
            }
        }, FADEOUT_TIME);
    }

    private void clearView() {
        mActionError.setVisibility(View.INVISIBLE);
        mActionSuccess.setVisibility(View.INVISIBLE);
        mProgressIndicator.setVisibility(View.INVISIBLE);
        mProgressIndicatorText.setVisibility(View.INVISIBLE);
        // Clearing the listener keeps a tap-to-dismiss from a previous message from staying
        // active.
        mCybetecProgressIndicator.setOnClickListener(null);
    }

    private void showMessage() {
        // Show mMessage if there is a message.
        if (TextUtils.isEmpty(mMessage)) {
            mProgressIndicatorText.setText("");
            mProgressIndicatorText.setVisibility(View.INVISIBLE);
        } else {
            mProgressIndicatorText.setText(mMessage);
            mProgressIndicatorText.setAlpha(0f);
            mProgressIndicatorText.setVisibility(View.VISIBLE);
            AnimationUtils.fadeIn(mProgressIndicatorText, FADEIN_TIME);
        }
    }

    private void showCompletedAction() {
        // Exactly one of the two icons ends up visible, chosen by mError.
        if (mError) {
            mActionError.setAlpha(0f);
            mActionError.setVisibility(View.VISIBLE);
            mActionSuccess.setVisibility(View.INVISIBLE);
            AnimationUtils.fadeIn(mActionError, FADEIN_TIME);
        } else {
            mActionSuccess.setAlpha(0f);
            mActionSuccess.setVisibility(View.VISIBLE);
            mActionError.setVisibility(View.INVISIBLE);
            AnimationUtils.fadeIn(mActionSuccess, FADEIN_TIME);
        }
    }
    private void delayProgressOff() {
        // A tap on the container dismisses at once, whether or not the timer below is set.
        mCybetecProgressIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog() != null && getDialog().isShowing()) {
                    progressOff();
                }
            }
        });
        // With dismissOnUserAction set, only the tap can dismiss. Otherwise the delay is 700 ms
        // when there is no message and mShowMessageTime when there is, for example 4000 ms after
        // init.
        if (!mDismissOnUserAction) {
            mActionError.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check skips the fade-out when a tap has already dismissed the dialog.
                    // Clearing the listener stops a tap during the fade from starting it again.
                    if (getDialog() != null && getDialog().isShowing()) {
                        mCybetecProgressIndicator.setOnClickListener(null);
                        progressOff();
                   }
                }
            }, mMessage == null ? FADEOUT_TIME : mShowMessageTime);
        }
    }

    private void showMessageWithAction() {
        showCompletedAction();
        showMessage();
        delayProgressOff();
    }

    private void remove() {
        // The delayed runnables can fire after the fragment is detached, hence the isAdded check.
        // dismissAllowingStateLoss allows dismissal even after the activity has saved its state.
        if (isAdded()) {
            mCybetecProgressIndicator.setVisibility(View.INVISIBLE);
            clearView();
            dismissAllowingStateLoss();
        }
    }

    private void postDismissDestroy () {
        if (mDismissListener != null) {
            // The listener receives whatever getDialog returns at this point.
            mDismissListener.onDismiss(getDialog());
        }
        if (mFinishActivity) {
            getActivity().finish();
        }
    }

   @Override
   public void onStart() {
       super.onStart();
       // Reports start and stop to the performance monitoring library's application state monitor.
       ApplicationStateMonitor.getInstance().activityStarted();
   }

   @Override
   public void onStop() {
       super.onStop();
       ApplicationStateMonitor.getInstance().activityStopped();
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
       // Drops the static reference so a destroyed fragment does not hold its activity.
       if (mMessageDialogFragment == this) {
           mMessageDialogFragment = null;
       }
   }

   // Traces are not tracked by this dialog
   @Override
   public void _nr_setTrace(Trace trace) {
   }
}
