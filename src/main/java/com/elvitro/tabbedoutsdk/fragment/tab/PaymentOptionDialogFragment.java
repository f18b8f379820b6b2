/*
 * Two-button dialog shown on a TOSDKBaseActivity that reports which button was pressed through a
 * DialogInterface.OnClickListener. showDialog creates the instance, stores the title text and
 * listener in fields, and shows it in the activity's support FragmentManager. Each button calls
 * the listener with this dialog and either BUTTON_PAY_ENTIRE_TAB or BUTTON_PAY_MY_PORTION. The
 * shown code calls no dismiss, so closing is left to the listener, which receives the dialog, or
 * to the user.
 */
package com.elvitro.tabbedoutsdk.fragment.tab;

import android.content.DialogInterface;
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

public class PaymentOptionDialogFragment extends BaseDialogFragment {

    private TextView mTextView;
    private String mText;
    private View mPayEntireTabButton;
    private View mPayMyPortionButton;
    /**
     * Receives the choice as its which argument; it is set only by showDialog.
     */
    private DialogInterface.OnClickListener mListener;

    /**
     * These are this class's own values 0 and 1, passed as which; they differ from
     * DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
     */
    public static final int BUTTON_PAY_ENTIRE_TAB = 0;
    public static final int BUTTON_PAY_MY_PORTION = 1;

    private static final String TAG = "payment_option_dialog_fragment";

    public static PaymentOptionDialogFragment newInstance() {
        PaymentOptionDialogFragment fragment = new PaymentOptionDialogFragment();

        // The arguments Bundle stays empty; the text and listener travel in fields instead.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View fragmentView = inflater.inflate(R.layout.fragment_payment_option, container, false);

        mTextView = (TextView) fragmentView.findViewById(R.id.txt_title);
        // mText comes from showDialog; null or empty shows as blank.
        mTextView.setText(!TextUtils.isEmpty(mText) ? mText : "");

        mPayEntireTabButton = fragmentView.findViewById(R.id.btn_pay_entire_tab);
        mPayMyPortionButton = fragmentView.findViewById(R.id.btn_pay_my_portion);

        mPayEntireTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(getDialog(), BUTTON_PAY_ENTIRE_TAB);
            }
        });

        mPayMyPortionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(getDialog(), BUTTON_PAY_MY_PORTION);
            }
        });

        return fragmentView;
    }

    public static void showDialog(TOSDKBaseActivity activity, String text, DialogInterface.OnClickListener onPositiveClickListener) {
        PaymentOptionDialogFragment dialogFragment = PaymentOptionDialogFragment.newInstance();
        dialogFragment.mText = text;
        dialogFragment.mListener = onPositiveClickListener;
        dialogFragment.show(activity.getSupportFragmentManager(), TAG);
    }
}
