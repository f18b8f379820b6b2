/*
 * Shows the payment-method list fragment under a cyan action bar. Two static factories build the
 * launch Intent, with the second adding the accepted-method filter and a selected source id.
 * During payment, back press chooses among a warning dialog, returning the selected source's
 * database id with RESULT_OK, or finishing.
 */
package com.elvitro.tabbedoutsdk.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.fragment.payment.PaymentMethodsFragment;
import com.elvitro.tabbedoutsdk.fragment.tab.NoPaymentMethodDialogFragment;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

/**
 * Lists payment methods in order to make a choice
 */
public class PaymentMethodsActivity extends TOSDKBaseActivity {

    //-------------------------------------------------------------------------------------------
    // Member variables
    //-------------------------------------------------------------------------------------------
    private static float ACTION_BAR_ELEVATION;

    /**
     * Keys for the launch extras. EXTRA_SELECTED_PAYMENT_SOURCE_ID's value lacks the EXTRA_ prefix
     * that its name has, so readers should use the constant rather than retyping the string.
     */
    public static String EXTRA_IS_DURING_ACCOUNT_CREATION = "EXTRA_IS_DURING_ACCOUNT_CREATION";
    public static String EXTRA_IS_DURING_PAYMENT = "EXTRA_IS_DURING_PAYMENT";
    public static String EXTRA_PAYMENT_METHODS_ACCEPTED = "EXTRA_PAYMENT_METHODS_ACCEPTED";
    public static String EXTRA_NEEDS_TO_FILTRATE_PAYMENT_METHODS = "EXTRA_NEEDS_TO_FILTRATE_PAYMENT_METHODS";
    public static String EXTRA_SHOW_ONLY_DELETE_OPTION_MENU = "EXTRA_SHOW_ONLY_DELETE_OPTION_MENU";
    public static String EXTRA_USER_HAS_OPEN_TABS = "EXTRA_USER_HAS_OPEN_TABS";
    public static String EXTRA_SELECTED_PAYMENT_SOURCE_ID = "SELECTED_PAYMENT_SOURCE_ID";

    private PaymentMethodsFragment paymentMethodsFragment;

    //-------------------------------------------------------------------------------------------
    // Instantiating Methods
    //-------------------------------------------------------------------------------------------
    public static Intent create(Context context, boolean isDuringAccountCreation, boolean isDuringPayment, boolean showOnlyDeleteOptionMenu, boolean userHasOpenTabs) {
        // Only the four booleans are set here. The accepted methods, the filter flag and the
        // selected source id stay absent, so anything reading them gets the default values.
        return new Intent(context, PaymentMethodsActivity.class)
                .putExtra(EXTRA_IS_DURING_ACCOUNT_CREATION, isDuringAccountCreation)
                .putExtra(EXTRA_IS_DURING_PAYMENT, isDuringPayment)
                .putExtra(EXTRA_SHOW_ONLY_DELETE_OPTION_MENU, showOnlyDeleteOptionMenu)
                .putExtra(EXTRA_USER_HAS_OPEN_TABS, userHasOpenTabs);
    }

    public static Intent createWithAcceptedPaymentMethods(Context context, boolean isDuringAccountCreation, boolean isDuringPayment, boolean showOnlyDeleteOptionMenu, boolean userHasOpenTabs, String[] acceptedPaymentMethods, long paymentSourceId) {
        // Starts from create, then always sets the filter flag to true. Filtering is requested
        // only when the activity is launched through this factory.
        return create(context, isDuringAccountCreation, isDuringPayment, showOnlyDeleteOptionMenu, userHasOpenTabs)
                .putExtra(EXTRA_PAYMENT_METHODS_ACCEPTED, acceptedPaymentMethods)
                .putExtra(EXTRA_NEEDS_TO_FILTRATE_PAYMENT_METHODS, true)
                .putExtra(EXTRA_SELECTED_PAYMENT_SOURCE_ID, paymentSourceId);
    }
    //-------------------------------------------------------------------------------------------
    // Initialization Methods
    //-------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_payment_methods);
        initializeActionBar();
        // The fragment is declared in the layout, so it can be found by id only after
        // setContentView. onBackPressed dereferences it without a null check.
        paymentMethodsFragment = (PaymentMethodsFragment) getSupportFragmentManager().findFragmentById(R.id.payment_methods_fragment);
    }

    private void initializeActionBar()
    {
        DisplayUtils.setActionBarTitle(this, getString(R.string.choose_payment_method));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tosdk_cyan)));
        // ACTION_BAR_ELEVATION is private and never assigned in this class, so it holds the float
        // default 0 and the action bar is drawn with zero elevation.
        getSupportActionBar().setElevation(ACTION_BAR_ELEVATION);
    }

    @Override
    public void onBackPressed() {
        // During payment, back never does the default navigation. With no stored payment sources
        // it shows the warning dialog and stays. Otherwise it returns the selected source, or
        // finishes without a result when none is selected.
        if (paymentMethodsFragment.isDuringPayment()) {
            // Stored sources are queried afresh on every back press, so a source added while the
            // screen is open changes which branch is taken.
            if (Storage.sharedStorage().getAllPaymentSources().isEmpty()) showNoPaymentMethodWarningDialog();
            else if (paymentMethodsFragment.existsASelectedPaymentSource()) returnIntentWithSelectedPaymentSource();
            else finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showNoPaymentMethodWarningDialog()
    {
        NoPaymentMethodDialogFragment.showDialog(getSupportFragmentManager(), paymentMethodsFragment, 6);
    }

    private void returnIntentWithSelectedPaymentSource()
    {
        Intent intent = new Intent();
        // The result key is a literal rather than one of the EXTRA_ constants, so the caller must
        // read exactly "PAYMENT_SOURCE_ID_SELECTED_KEY". The value is the selected source's
        // database id.
        intent.putExtra("PAYMENT_SOURCE_ID_SELECTED_KEY", paymentMethodsFragment.getSelectedPaymentSource().getDatabaseID());
        setResult(RESULT_OK, intent);
        finish();
    }
}
