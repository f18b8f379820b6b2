/*
 * Gives the SDK's fragments shared helpers: a progress indicator that fades in over a parent view
 * and swallows clicks, fade-out and re-enable helpers for other views, non-cancelable OK alerts,
 * access to the host activity's navigation callbacks, and ways to finish the host activity with
 * RESULT_OK. The indicator is found by id in whatever parent view a caller passes, so show, hide
 * and isProgressBarDisplayed all act on the same layout element and do nothing when the view or
 * element is absent. Start and stop are reported to ApplicationStateMonitor, and tab action
 * results are read back from SdkConfigController by venue id.
 */
package com.elvitro.tabbedoutsdk.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.adapter.AnimatorAdapter;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.storage.InitializeSecureIntegrationListener;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.SdkNavigationCallbacks;
import com.elvitro.tabbedoutsdk.util.dialog.DialogClickListener;
import com.elvitro.tabbedoutsdk.util.tab.TabActionListener;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * The BaseFragment contains methods that are common to the SDK's fragments,
 * such as progress indicator handling and basic alert dialogs.
 */

@Instrumented
public class SdkBaseFragment extends Fragment implements InitializeSecureIntegrationListener, TabActionListener, TraceFieldInterface {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Calls onResume directly, so whatever a subclass refreshes there runs again;
     * ManageCardsFragment reloads its card list that way.
     */
    @Override
    public void initializationComplete() {
        onResume();
    }

    @Override
    public void onTabActionFinished(long venueId, TabActionType tabActionType, String tabKey) {
        // The result is looked up by venue id; any nonzero return code counts as a failure, and
        // the error dialog appears only when DeviceUtils reports the host activity as last in the
        // stack. The host must be a TOSDKBaseActivity for the cast.
        TaskResult taskResult = SdkConfigController.getInstance().getActionTabResultFromMap(venueId);

        if (taskResult.getReturnCode() != 0) {
            if (DeviceUtils.isThisActivityLastInStack((TOSDKBaseActivity) getActivity())) {
                ErrorUtils.showErrorDialog(getActivity(), taskResult);
            }
        }
    }

    /**
     * Does nothing when parentView or its indicator is null; the title is applied only when the
     * text view exists.
     */
    public void showProgressBar(View parentView, String title) {
        if (parentView != null) {
            final View progressLayout = parentView.findViewById(R.id.progress_indicator);

            if (progressLayout != null) {
                TextView progressText = (TextView) parentView.findViewById(R.id.progress_indicator_text);
                if (progressText != null) {
                    progressText.setText(title);
                }

                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.animate().alpha(1f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                // Disable user interaction support when progress bar is visible
                progressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing. Consumes clicks so the views beneath the
                        // progress indicator can't be used while it is visible

                    }
                });
            }
        }
    }

    /**
     * Fades the indicator to alpha 0 and sets it GONE only when the fade ends, so
     * isProgressBarDisplayed still returns true during the fade.
     */
    protected void hideProgressBar(View parentView) {
        if (parentView != null) {
            final View progressLayout = parentView.findViewById(R.id.progress_indicator);
            if (progressLayout != null) {
                progressLayout.animate().alpha(0f).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Returns current states of progress indicator
     *
     * @return true if it is visible
     */
    protected boolean isProgressBarDisplayed(View parentView) {
        if (parentView != null) {
            final View progressLayout = parentView.findViewById(R.id.progress_indicator);

            // Only visibility is checked, not alpha: an indicator that is fading out but not yet
            // GONE counts as shown, and a missing view or element gives false.
            if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fades the view out and disables it but leaves its visibility unchanged, so it still takes
     * layout space; clearAnimation first drops any view Animation attached to it.
     */
    protected void hideView(View view) {
        if (view != null) {
            view.clearAnimation();
            view.animate().alpha(0f);
            view.setEnabled(false);
        }
    }

    protected void showView(View view) {
        // Only views whose visibility is VISIBLE are faded back in and enabled; null or
        // non-visible views are left untouched.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(1f);
            view.setEnabled(true);
        }
    }


    protected void showBasicAlertDialog(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        // Not cancelable, so the OK button is the only way to close it.
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        alert.show();
    }

    protected void showBasicAlertDialog(String title, String message, final DialogClickListener positiveListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        // positiveListener must not be null; it runs when OK is pressed, and the button click
        // itself closes the dialog.
        alert.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveListener.onDialogButtonClick();
            }
        });

        alert.show();
    }

    /**
     * Returns null when the fragment is detached or the host activity does not implement
     * SdkNavigationCallbacks, so callers that chain a call on the result need such a host.
     */
    protected SdkNavigationCallbacks getSdkNavigationCallbacks() {
        if (getActivity() instanceof SdkNavigationCallbacks) {
            return (SdkNavigationCallbacks) getActivity();
        }
        return null;
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    protected void finishActivity() {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Finishes the host activity once feature loading succeeds or fails; a failure is logged with
     * its return code and message first, while a cancellation leaves the activity open.
     */
    protected void loadFeaturesAndFinish() {
        FeatureController.getInstance().loadFeatures(getActivity(), new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                finishActivity();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                SdkLog.e("Can't load features [" + taskResult.getReturnCode() + " : " + taskResult.getReturnMessage() + "]");
                finishActivity();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each fragment start and stop is reported to ApplicationStateMonitor as an activity start
        // or stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

    // Traces are not tracked by this fragment
    @Override
    public void _nr_setTrace(Trace trace) {
    }

}
