/*
 * Dialog that asks for a five-character tab code and reports it to an SdkAsyncTaskListener. Join
 * is enabled only while the field holds exactly five characters. Pasted text wrapped in soft
 * hyphens is cut down to the part inside them. Both buttons hide the keyboard and dismiss the
 * dialog, then call onSuccess with the code or onCancelled. showDialog is the entry point that
 * attaches the listener.
 */
package com.elvitro.cybetec.fragment.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ViewUtils;

public class JoinTabDialogFragment extends BaseDialogFragment {
    public static final String JOIN_TAB_FRAGMENT_TAG = "JoinTab";
    /**
     * Exact length the code must have before Join is enabled.
     */
    private static final int TAB_CODE_CHAR_COUNT = 5;
    private View mFragmentView;
    /**
     * Receives the code on Join and onCancelled(null) on Cancel.
     */
    private SdkAsyncTaskListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clear the title so no space renders for it when in a Dialog.
        getDialog().setTitle(null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFragmentView = inflater.inflate(R.layout.fragment_join_tab, container, false);
        setupView(mFragmentView);
        return mFragmentView;
    }

    /**
     * The arguments Bundle is empty; the listener is set by showDialog, not stored in the
     * arguments.
     */
    public static JoinTabDialogFragment newInstance() {
        JoinTabDialogFragment fragment = new JoinTabDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupView(final View view) {
        // Locate Views
        final EditText tabCode = (EditText) view.findViewById(R.id.tabCode);
        final Button cancel = (Button) view.findViewById(R.id.cancel);
        final Button join = (Button) view.findViewById(R.id.join);

        // Clear edit text so it is not preloaded
        if (tabCode.getText() != null) {
            tabCode.getText().clear();
        }

        // Show keyboard
        ViewUtils.showKeyboard(tabCode);

        tabCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Keep only the text between the first two soft hyphens
                String currentEditable = editable.toString();
                if(currentEditable.contains("\u00ad")){
                    currentEditable = currentEditable.substring(currentEditable.indexOf("\u00ad") + 1);
                    int end = currentEditable.indexOf("\u00ad");
                    if (end >= 0) {
                        currentEditable = currentEditable.substring(0, end);
                    }
                    editable.clear();
                    editable.append(currentEditable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Length is checked on every change, including the text rewritten by
                // afterTextChanged, so Join reflects the final trimmed code.
                if (charSequence != null && charSequence.length() == TAB_CODE_CHAR_COUNT) {
                    // Enable join button
                    join.setEnabled(true);
                } else {
                    join.setEnabled(false);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(tabCode);
                getDialog().dismiss();
                // mListener is assigned only in showDialog, so it is null after the system
                // recreates the fragment.
                if (mListener != null) {
                    mListener.onCancelled(null);
                }
            }
        });

        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(tabCode);
                getDialog().dismiss();

                // build the task result, and notify the listener
                TaskResult taskResult = new TaskResult<String>();
                taskResult.setResult(tabCode.getText().toString());

                if (mListener != null) {
                    mListener.onSuccess(taskResult);
                }
            }
        });
    }

    public static void showDialog(FragmentActivity activity, SdkAsyncTaskListener listener) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        JoinTabDialogFragment joinTabDialogFragment = JoinTabDialogFragment.newInstance();
        // Assigned directly on the new instance, because the listener cannot be placed in the
        // arguments Bundle.
        joinTabDialogFragment.mListener = listener;
        // Shown under JOIN_TAB_FRAGMENT_TAG with the base class's allowing-state-loss variant.
        joinTabDialogFragment.showAllowingStateLoss(fragmentManager, JoinTabDialogFragment.JOIN_TAB_FRAGMENT_TAG);
    }
}
