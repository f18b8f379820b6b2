/*
 * Confirmation dialog raised on top of a TabSelectTipDialogFragment that holds a task result until
 * the user decides. showDialog stores the text, SdkAsyncTaskListener, TaskResult and calling
 * dialog in fields before showing it. The no button closes this dialog, hands the stored
 * TaskResult to the listener's onSuccess, and then closes the calling dialog too. The yes button
 * closes only this dialog and leaves the calling one open.
 */
package com.elvitro.tabbedoutsdk.fragment.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

public class TabMinimumTipDialogFragment extends BaseDialogFragment {

    private TextView mTextView;
    private String mText;
    private View mYesButton;
    private View mNoButton;
    /**
     * Receives the stored mTaskResult on the no path.
     */
    private SdkAsyncTaskListener mListener;
    private TaskResult mTaskResult;
    /**
     * May be null; the no handler then skips closing it.
     */
    private TabSelectTipDialogFragment mCallingFragment;

    private static final String TAG = "minimum_tip_dialog_fragment";

    public static TabMinimumTipDialogFragment newInstance() {
        TabMinimumTipDialogFragment fragment = new TabMinimumTipDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View fragmentView = inflater.inflate(R.layout.fragment_minimum_tip, container, false);

        mTextView = (TextView) fragmentView.findViewById(R.id.txt_title);
        mTextView.setText(!TextUtils.isEmpty(mText) ? mText : "");
        mNoButton = fragmentView.findViewById(R.id.btn_no);
        mYesButton = fragmentView.findViewById(R.id.btn_yes);
        mNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // Passes on the result held since showDialog rather than producing a new one.
                mListener.onSuccess(mTaskResult);
                // Closing the calling dialog after the listener runs removes both dialogs with one
                // click.
                if (mCallingFragment != null)
                    mCallingFragment.dismiss();
            }
        });


        mYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this dialog closes, so the user returns to the still-open calling dialog
                // and the listener is not told.
                getDialog().dismiss();
            }
        });

        return fragmentView;
    }

    public static void showDialog(TOSDKBaseActivity activity, TabSelectTipDialogFragment callingFragment, String text, SdkAsyncTaskListener listener, TaskResult taskResult) {
        TabMinimumTipDialogFragment dialogFragment = TabMinimumTipDialogFragment.newInstance();
        dialogFragment.mText = text;
        dialogFragment.mListener = listener;
        dialogFragment.mTaskResult = taskResult;
        dialogFragment.mCallingFragment = callingFragment;
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }
}
