/*
 * Base activity that shares helpers with its subclasses: a reusable progress dialog, a flag that
 * can swallow the back button, and navigation to the payment method and card screens. While
 * resumed, it listens on LocalBroadcastManager for the tab-action-finished event and passes each
 * result to every added fragment that implements TabActionListener. It also forwards the results
 * of activity requests it started itself to its fragments.
 */
package com.elvitro.tabbedoutsdk.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import com.elvitro.tabbedoutsdk.activity.card.AddEditCardActivity;
import com.elvitro.tabbedoutsdk.activity.card.ManageCardsActivity;
import com.elvitro.tabbedoutsdk.activity.payment.PaymentMethodsActivity;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.SdkNavigationCallbacks;
import com.elvitro.tabbedoutsdk.util.tab.TabActionListener;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;

import java.util.List;

/**
 * Base of the SDK's screens and of the app's: a progress dialog, navigation to the payment method
 * and card screens, back button blocking, and the tab action results broadcast by TabManager,
 * which it hands to its fragments while it is resumed.
 */
public class TOSDKBaseActivity extends ActionBarActivity implements SdkNavigationCallbacks {

    private ProgressDialog mProgressDialog;
    private boolean mBackButtonBlocked;

    /**
     * A missing venue id becomes -1. The type name must be present and match a TabActionType
     * constant, or valueOf throws: a NullPointerException for null, an IllegalArgumentException
     * for an unknown name.
     */
    private final BroadcastReceiver mTabActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long venueId = intent.getLongExtra(SdkIntentConstants.EXTRA_TAB_ACTION_VENUE_ID, -1L);
            TabActionType tabActionType = TabActionType.valueOf(intent.getStringExtra(SdkIntentConstants.EXTRA_TAB_ACTION_TYPE_NAME));
            onTabActionFinished(venueId, tabActionType, intent.getStringExtra(SdkIntentConstants.EXTRA_TAB_DETAILS_TAB_KEY));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so a broadcast sent while this
        // activity is paused is not delivered to it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mTabActionReceiver,
                new IntentFilter(SdkIntentConstants.ACTION_TAB_ACTION_IS_FINISHED_EVENT));
    }

    @Override
    protected void onPause() {
        // Each onPause undoes exactly one registration from onResume, so the receiver is never
        // left registered after the activity leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mTabActionReceiver);
        super.onPause();
    }

    /**
     * Called when a tab action finished; the result is in SdkConfigController's map under the
     * venue id. Passes it on to the attached fragments that listen for tab actions.
     */
    protected void onTabActionFinished(long venueId, TabActionType tabActionType, String tabKey) {
        // The list can be null or hold null entries; a null entry fails the instanceof test and is
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TabActionListener && fragment.isAdded()) {
                    ((TabActionListener) fragment).onTabActionFinished(venueId, tabActionType, tabKey);
                }
            }
        }
    }

    /**
     * Results of requests this activity started itself are handed to its fragments too, which
     * expect them; FragmentActivity only routes the results of requests a fragment started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The support FragmentActivity puts the fragment's index plus one in the upper 16 bits of
        // requests a fragment starts, and super routes those. For example, 0x10005 >> 16 is 1 and
        // goes only to that fragment, while 5 >> 16 is 0 and goes to every added fragment here.
        if ((requestCode >> 16) == 0 && fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * While blocked, the back button does nothing.
     */
    public void setBackButtonBlocked(boolean backButtonBlocked) {
        mBackButtonBlocked = backButtonBlocked;
    }

    @Override
    public void onBackPressed() {
        // The flag only affects the system back button; other navigation is not blocked.
        if (!mBackButtonBlocked) {
            super.onBackPressed();
        }
    }

    public void showProgressDialogWithMessage(String message) {
        // The dialog is created once and reused with a new message. Because it cannot be
        // cancelled, each show needs a matching hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Safe to call when nothing is showing or nothing was ever shown, since it only dismisses
        // a dialog that is visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void navigateToPaymentMethods(boolean showHeader, boolean addToStack, boolean showAddCard, boolean showSettings) {
        startActivity(PaymentMethodsActivity.create(this, showHeader, addToStack, showAddCard, showSettings));
    }

    @Override
    public void navigateToPaymentMethodsForResult(boolean showHeader, boolean addToStack, int requestCode, boolean showAddCard, boolean showSettings) {
        // The result comes back through onActivityResult above; with an activity request code it
        // is also passed to the fragments.
        startActivityForResult(PaymentMethodsActivity.create(this, showHeader, addToStack, showAddCard, showSettings), requestCode);
    }

    @Override
    public void navigateToPaymentMethodsForResult(boolean showHeader, boolean addToStack, int requestCode, String[] enabledPaymentTypes, boolean ignoreLocationData, boolean showAddCard, long timeoutTime) {
        // The arguments are passed to createWithAcceptedPaymentMethods in that method's own order,
        // not in the order this method takes them.
        startActivityForResult(PaymentMethodsActivity.createWithAcceptedPaymentMethods(this, showHeader, addToStack,
                ignoreLocationData, showAddCard, enabledPaymentTypes, timeoutTime), requestCode);
    }

    @Override
    public void navigateToAddCard(boolean addToStack) {
        startActivity(getAddCardIntent(addToStack));
    }

    public void navigateToAddCardForResult(boolean addToStack, int requestCode) {
        startActivityForResult(getAddCardIntent(addToStack), requestCode);
    }

    @Override
    public void navigateToCardManagement(boolean showHeader, boolean addToStack) {
        // showHeader is sent as EXTRA_CREATE_ACCOUNT, and addToStack as
        // EXTRA_IS_DURING_PAYMENT_PROCESS.
        startActivity(new Intent(this, ManageCardsActivity.class)
                .putExtra(SdkIntentConstants.EXTRA_CREATE_ACCOUNT, showHeader)
                .putExtra(SdkIntentConstants.EXTRA_IS_DURING_PAYMENT_PROCESS, addToStack));
    }

    @Override
    public void navigateToEditCard(boolean addToStack, PaymentSource paymentSource) {
        // Editing reuses the add-card intent and adds the payment source's database id to tell the
        // screen which card to load.
        startActivity(getAddCardIntent(addToStack)
                .putExtra(SdkIntentConstants.EXTRA_CARD_PAYMENT_SOURCE_ID, paymentSource.getDatabaseID()));
    }

    /**
     * Callers pass their addToStack value as this parameter, and it is stored under
     * EXTRA_CREATE_ACCOUNT.
     */
    private Intent getAddCardIntent(boolean isCreateAccount) {
        return new Intent(this, AddEditCardActivity.class).putExtra(SdkIntentConstants.EXTRA_CREATE_ACCOUNT, isCreateAccount);
    }
}
