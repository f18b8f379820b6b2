/*
 * Yes/no dialog whose answer goes to a target fragment as the boolean extra PROCEED_TO_ADD_CARD.
 * showDialog sets the calling SdkBaseFragment and request code as the target. The yes button, the
 * no button and the back key each dismiss the dialog and call the target's onActivityResult
 * directly with RESULT_OK. The close icon only dismisses and sends no result.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;

public class AccountRedirectDialogFragment extends BaseDialogFragment {

    /**
     * Extra key read by the target: true from the yes button, false from the no button and from
     * the back key.
     */
    public static final String PROCEED_TO_ADD_CARD = "PROCEED_TO_ADD_CARD";
    private TextView mTitleView;
    private String mTitleText;
    private View mCancelButton;
    private View mAddCardButton;
    private ImageView mCancelIcon;

    /**
     * Same tag string that NoPaymentMethodDialogFragment uses.
     */
    private static final String TAG = "no_payment_method_dialog_fragment";

    public static AccountRedirectDialogFragment newInstance() {
        return new AccountRedirectDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View fragmentView = inflater.inflate(R.layout.fragment_account_redirect_source, container, false);

        mTitleText = getActivity().getString(R.string.create_or_login_source);

        mTitleView = (TextView) fragmentView.findViewById(R.id.txt_title);
        // A null or empty string shows as blank.
        mTitleView.setText(!TextUtils.isEmpty(mTitleText) ? mTitleText : "");

        mCancelIcon = (ImageView) fragmentView.findViewById(R.id.cancel_icon);

        mCancelButton = fragmentView.findViewById(R.id.btn_no);
        mAddCardButton = fragmentView.findViewById(R.id.btn_yes);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button checks for an attached activity; when the activity is missing,
                // the click neither dismisses nor reports.
                if (getActivity() != null) {
                    getDialog().dismiss();
                    Intent data = new Intent();
                    data.putExtra(PROCEED_TO_ADD_CARD, false);
                    // The result code is RESULT_OK for either answer, so the target must read the
                    // extra to tell them apart.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
            }
        });


        mAddCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent data = new Intent();
                data.putExtra(PROCEED_TO_ADD_CARD, true);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });
        // Closes without reporting, so the target gets no onActivityResult call on this path.
        mCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return fragmentView;
    }

    public static void showDialog(FragmentManager fragmentManager, SdkBaseFragment callingFragment, int requestCode) {
        AccountRedirectDialogFragment dialogFragment = AccountRedirectDialogFragment.newInstance();
        dialogFragment.setTargetFragment(callingFragment, requestCode);
        dialogFragment.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog is built so that the back key can report a result to the target.
        return new Dialog(getActivity(), this.getTheme()) {
            @Override
            public void onBackPressed() {
                // super.onBackPressed is not called, so the default cancel is replaced by this
                // dismiss plus a false answer.
                AccountRedirectDialogFragment.this.getDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra(PROCEED_TO_ADD_CARD, false);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        };
    }


}
