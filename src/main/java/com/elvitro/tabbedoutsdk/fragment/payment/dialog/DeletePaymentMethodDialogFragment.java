/*
 * Confirmation dialog for deleting the selected payment method. It fills the
 * PaymentMethodsDialogFragment hooks with its own height, title, body and button text, and wires
 * the action button. showDialog sets the calling PaymentMethodsFragment as the target fragment.
 * The click handler reads that target back, tells it to remove its selected source, and then
 * closes the dialog.
 */
package com.elvitro.tabbedoutsdk.fragment.payment.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.fragment.payment.PaymentMethodsFragment;

public class DeletePaymentMethodDialogFragment extends PaymentMethodsDialogFragment {
    private static final int DELETE_PAYMENT_METHOD_REQUEST_CODE = 0;
    private static final String DELETE_PAYMENT_METHOD_DIALOG = "DELETE_PAYMENT_METHOD_DIALOG";

    @Override protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.delete_payment_methods_dialog_height);
    }

    @Override protected String getTitle() {
        return getString(R.string.delete_payment_method_dialog_title);
    }

    @Override protected String getBody() {
        return getString(R.string.delete_payment_method_dialog_body);
    }

    @Override protected String getActionButtonText() {
        return getString(R.string.payment_method_dialog_delete);
    }

    @Override protected void addActionButtonListener() {
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((PaymentMethodsFragment)getTargetFragment()).removeSelectedPaymentSource();
                dismiss();
            }
        });
    }

    public static void showDialog(FragmentManager fragmentManager, PaymentMethodsFragment callingFragment) {
        DialogFragment dialogFragment = new DeletePaymentMethodDialogFragment();
        dialogFragment.setTargetFragment(callingFragment, DELETE_PAYMENT_METHOD_REQUEST_CODE);
        // The tag is the name under which the FragmentManager records this dialog.
        dialogFragment.show(fragmentManager, DELETE_PAYMENT_METHOD_DIALOG);
    }
}
