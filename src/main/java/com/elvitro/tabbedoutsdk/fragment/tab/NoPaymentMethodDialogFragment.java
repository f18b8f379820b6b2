/*
 * Yes/no dialog shown for an SdkBaseFragment, titled from the no_default_payment_source string,
 * that reports to its target fragment through onActivityResult. As in
 * AccountRedirectDialogFragment, each button and the back key dismiss the dialog and send
 * RESULT_OK with the PROCEED_TO_ADD_CARD boolean extra. Unlike that dialog, it has no close icon.
 */
package com.elvitro.tabbedoutsdk.fragment.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;

public class NoPaymentMethodDialogFragment extends BaseDialogFragment {

    /**
     * Same key value as AccountRedirectDialogFragment's constant, so a target can read the answers
     * of both dialogs the same way.
     */
    public static final String PROCEED_TO_ADD_CARD = "PROCEED_TO_ADD_CARD";
    private TextView mTextView;
    private String mText;
    private View mCancelButton;
    private View mAddCardButton;

    private static final String TAG = "no_payment_method_dialog_fragment";

    public static NoPaymentMethodDialogFragment newInstance() {
        return new NoPaymentMethodDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View fragmentView = inflater.inflate(R.layout.fragment_no_payment_source, container, false);

        mText = getActivity().getString(R.string.no_default_payment_source);

        mTextView = (TextView) fragmentView.findViewById(R.id.txt_title);
        // Null or empty text shows as blank.
        mTextView.setText(!TextUtils.isEmpty(mText) ? mText : "");
        mCancelButton = fragmentView.findViewById(R.id.btn_no);
        mAddCardButton = fragmentView.findViewById(R.id.btn_yes);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the activity check, so even a detached click closes the dialog;
                // the answer is sent only while an activity is attached.
                getDialog().dismiss();
                if (getActivity() != null) {
                    Intent data = new Intent();
                    data.putExtra(PROCEED_TO_ADD_CARD, false);
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
            }
        });


        // Unlike the no button, this path calls the target without checking for an attached
        // activity.
        mAddCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent data = new Intent();
                data.putExtra(PROCEED_TO_ADD_CARD, true);
                // True is sent only from this path; the result code stays RESULT_OK for both
                // answers.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });

        return fragmentView;
    }

    public static void showDialog(FragmentManager fragmentManager, SdkBaseFragment callingFragment, int requestCode) {
        NoPaymentMethodDialogFragment dialogFragment = NoPaymentMethodDialogFragment.newInstance();
        dialogFragment.setTargetFragment(callingFragment, requestCode);
        dialogFragment.show(fragmentManager, TAG);
    }

    /**
     * Replaces the default Dialog so that the back key reports false to the target instead of a
     * plain cancel.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), this.getTheme()) {
            @Override
            public void onBackPressed() {
                NoPaymentMethodDialogFragment.this.getDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra(PROCEED_TO_ADD_CARD, false);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        };
    }
}
