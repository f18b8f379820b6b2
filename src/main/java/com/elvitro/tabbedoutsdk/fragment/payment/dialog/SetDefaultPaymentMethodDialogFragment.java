/*
 * Confirmation dialog for making the selected payment method the default, built the same way as
 * the delete dialog. Overrides supply the height, title, body and button text. showDialog attaches
 * the calling PaymentMethodsFragment as the target fragment. The action button tells that target
 * to mark its selected source as default and then closes the dialog.
 */
package com.elvitro.tabbedoutsdk.fragment.payment.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.fragment.payment.PaymentMethodsFragment;

public class SetDefaultPaymentMethodDialogFragment extends PaymentMethodsDialogFragment {
    private static final int SET_DEFAULT_PAYMENT_METHOD_REQUEST_CODE = 0;
    private static final String SET_DEFAULT_PAYMENT_METHOD_DIALOG = "SET_DEFAULT_PAYMENT_METHOD_DIALOG";

    @Override protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.set_default_payment_methods_dialog_height);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.set_default_payment_method_dialog_title);
    }

    @Override
    protected String getBody() {
        return getString(R.string.set_default_payment_method_dialog_body);
    }

    @Override protected String getActionButtonText() {
        return getString(R.string.payment_method_dialog_set_as_default);
    }

    @Override
    protected void addActionButtonListener() {
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PaymentMethodsFragment)getTargetFragment()).setSelectedPaymentSourceAsDefault();
                dismiss();
            }
        });
    }

    public static void showDialog(FragmentManager fragmentManager, PaymentMethodsFragment callingFragment) {
        DialogFragment dialogFragment = new SetDefaultPaymentMethodDialogFragment();
        // Request code 0 travels with the target; the click handler reaches the target through a
        // direct method call rather than onActivityResult.
        dialogFragment.setTargetFragment(callingFragment, SET_DEFAULT_PAYMENT_METHOD_REQUEST_CODE);
        dialogFragment.show(fragmentManager, SET_DEFAULT_PAYMENT_METHOD_DIALOG);
    }
}
