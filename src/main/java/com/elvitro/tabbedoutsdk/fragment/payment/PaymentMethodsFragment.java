/*
 * Shows the stored payment sources in a list where the user picks one, then either returns its
 * database ID to the calling activity or acts on it through menu items to add, delete, modify or
 * set it as default. Behaviour flags are read from the host activity's intent in onCreate, the
 * adapter is built in onCreateView, and the list is refreshed from shared Storage in every
 * onResume. Menu items are enabled from the current selection, but only after onCreateOptionsMenu
 * has filled the item fields and set mMenuItemsInitialized. Deleting or changing the default
 * updates Storage first and then starts a payment-event service for that change.
 */
package com.elvitro.tabbedoutsdk.fragment.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.payment.PaymentMethodsActivity;
import com.elvitro.tabbedoutsdk.adapter.PaymentMethodAdapter;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;
import com.elvitro.tabbedoutsdk.fragment.payment.dialog.DeletePaymentMethodDialogFragment;
import com.elvitro.tabbedoutsdk.fragment.payment.dialog.SetDefaultPaymentMethodDialogFragment;
import com.elvitro.tabbedoutsdk.fragment.tab.NoPaymentMethodDialogFragment;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventType;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PaymentMethodsFragment extends SdkBaseFragment {

    private static final int GOOGLE_WALLET_ERROR_CODE = -1;
    /**
     * Request code handed to NoPaymentMethodDialogFragment; onActivityResult matches on it to
     * learn whether the user chose to leave without adding a card.
     */
    public static final int NO_CARD_REQUEST_CODE = 6;
    /**
     * Result-intent extra key carrying the chosen source's database ID back to the caller when
     * Done is pressed.
     */
    public static final String PAYMENT_SOURCE_ID_SELECTED_KEY = "PAYMENT_SOURCE_ID_SELECTED_KEY";

    private View mPaymentMethodsFragment;
    /**
     * Empty placeholder view created once in initializeParameters and added as the list header.
     */
    private View mHeaderView;
    private MenuItem mSetAsDefaultPaymentMethodItem;
    private MenuItem mDeletePaymentMethodItem;
    private MenuItem mModifyPaymentMethodItem;

    /**
     * Read from the intent; passed to the adapter only when mNeedToFiltratePaymentMethods is true.
     */
    private String[] mPaymentMethodsAccepted;
    private PaymentMethodAdapter mPaymentMethodAdapter;
    /**
     * Current selection; null means none, which disables the three extra menu items and makes Done
     * do nothing while sources exist.
     */
    private PaymentSource mSelectedPaymentSource;

    private boolean mIsDuringAccountCreation;
    private boolean mIsDuringPayment;
    private boolean mNeedToFiltratePaymentMethods;
    private boolean mShowOnlyDeleteOptionItem;
    /**
     * Guards every use of the three MenuItem fields, which stay null until onCreateOptionsMenu
     * runs.
     */
    private boolean mMenuItemsInitialized;
    /**
     * Defaults to true when the extra is absent, so deletion is restricted unless the caller says
     * otherwise.
     */
    private boolean mUserHasOpenTabs;
    /**
     * -1 means no preselected source was passed.
     */
    private long mSelectedPaymentSourceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the item fields stay null.
        setHasOptionsMenu(true);
        // Runs here, before onCreateView, because building the adapter and header depends on these
        // flags and on mHeaderView.
        initializeParameters();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads sources each time the screen returns, so cards added or edited on the card
        // management screens appear; the menu update is a no-op until the menu exists.
        updatePaymentMethodsListView();
    }

    private void updatePaymentMethodsListView() {
        mPaymentMethodAdapter.updatePaymentSources();
        manageExtraMenuItemsEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPaymentMethodsFragment = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        initializePaymentMethodsListView();
        initializeDoneButton();

        return mPaymentMethodsFragment;
    }

    private void initializePaymentMethodsListView() {
        mPaymentMethodAdapter = getPaymentMethodAdapter();

        // The stored ID is looked up only when no source is already held, so a selection kept by
        // this fragment instance across a new view is not overwritten.
        if (mSelectedPaymentSource == null && mSelectedPaymentSourceId != -1) {
            mSelectedPaymentSource = Storage.sharedStorage().getPaymentSource(mSelectedPaymentSourceId);
        }
        mPaymentMethodAdapter.setSelectedPaymentSource(mSelectedPaymentSource);

        ListView paymentMethodsListView = (ListView) mPaymentMethodsFragment.findViewById(R.id.payment_method_list_view);
        // Removing before adding keeps at most one copy of the header, and it is added before
        // setAdapter, which older Android versions require.
        paymentMethodsListView.removeHeaderView(mHeaderView);
        paymentMethodsListView.addHeaderView(mHeaderView, null, true);
        paymentMethodsListView.setAdapter(mPaymentMethodAdapter);
    }

    private PaymentMethodAdapter getPaymentMethodAdapter() {
        // Filtered mode passes the accepted-methods array to the adapter; otherwise the
        // two-argument constructor is used. Both assign the field as well as return it.
        if (mNeedToFiltratePaymentMethods){
            mPaymentMethodAdapter = new PaymentMethodAdapter(getActivity(), mPaymentMethodsAccepted, this);
            return mPaymentMethodAdapter;
        }

        mPaymentMethodAdapter = new PaymentMethodAdapter(getActivity(), this);
        return mPaymentMethodAdapter;
    }

    private void initializeParameters() {
        Intent intent = getActivity().getIntent();
        mIsDuringAccountCreation = intent.getBooleanExtra(
                PaymentMethodsActivity.EXTRA_IS_DURING_ACCOUNT_CREATION, false
        );
        mIsDuringPayment = intent.getBooleanExtra(PaymentMethodsActivity.EXTRA_IS_DURING_PAYMENT, false);
        mPaymentMethodsAccepted = intent.getStringArrayExtra(PaymentMethodsActivity.EXTRA_PAYMENT_METHODS_ACCEPTED);
        mNeedToFiltratePaymentMethods = intent.getBooleanExtra(PaymentMethodsActivity.EXTRA_NEEDS_TO_FILTRATE_PAYMENT_METHODS, false);
        mShowOnlyDeleteOptionItem = intent.getBooleanExtra(PaymentMethodsActivity.EXTRA_SHOW_ONLY_DELETE_OPTION_MENU, false);
        mUserHasOpenTabs = intent.getBooleanExtra(PaymentMethodsActivity.EXTRA_USER_HAS_OPEN_TABS, true);
        mSelectedPaymentSourceId = intent.getLongExtra(PaymentMethodsActivity.EXTRA_SELECTED_PAYMENT_SOURCE_ID, -1);

        mHeaderView = new View(getActivity());
        mMenuItemsInitialized = false;
    }

    private void initializeDoneButton() {
        View doneButton = mPaymentMethodsFragment.findViewById(R.id.fab_button_done_gray);
        doneButton.setVisibility(View.VISIBLE);

        final PaymentMethodsFragment fragment = this;
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no stored sources opens the no-card dialog with
                // NO_CARD_REQUEST_CODE; sources but no selection does nothing; a selection returns
                // RESULT_OK with its database ID and finishes.
                if (Storage.sharedStorage().getAllPaymentSources().isEmpty()) {
                    NoPaymentMethodDialogFragment.showDialog(getActivity().getSupportFragmentManager(), fragment, NO_CARD_REQUEST_CODE);
                } else if (existsASelectedPaymentSource()) {
                    Intent intent = new Intent();
                    intent.putExtra(PaymentMethodsFragment.PAYMENT_SOURCE_ID_SELECTED_KEY, mSelectedPaymentSource.getDatabaseID());

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_payment_methods, menu);

        configureNewPaymentMethodMenuItem(menu);
        configureDeletePaymentMethodMenuItem(menu);
        configureModifyPaymentMethodMenuItem(menu);
        configureSetPaymentMethodAsDefaultMenuItem(menu);

        // The flag must be set before the call below, or manageExtraMenuItemsEnabled would return
        // without touching the items.
        mMenuItemsInitialized = true;
        manageExtraMenuItemsEnabled();
    }

    private void configureNewPaymentMethodMenuItem(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_new_payment_method);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigateToCardManagement();
                return true;
            }
        });
    }

    private void configureDeletePaymentMethodMenuItem(Menu menu) {
        mDeletePaymentMethodItem = menu.findItem(R.id.menu_delete_payment_method);
        // In delete-only mode the delete item is pinned to the action bar while modify and
        // set-as-default are hidden.
        if (mShowOnlyDeleteOptionItem) {
            mDeletePaymentMethodItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        final PaymentMethodsFragment fragment = this;
        mDeletePaymentMethodItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Deletion goes through a confirmation dialog; when refused, a toast explains that
                // the card cannot be removed while tabs are open.
                if (userCanDeleteCard()) {
                    DeletePaymentMethodDialogFragment.showDialog(getFragmentManager(), fragment);
                } else {
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()),
                            getString(R.string.cannot_delete_card_with_open_tabs));
                }
                return true;
            }
        });
    }

    private boolean userCanDeleteCard() {
        // With open tabs and one stored card this is false; with open tabs and two cards it is
        // true; without open tabs it is always true, so at least one card remains while tabs are
        // open.
        return !mUserHasOpenTabs || Storage.sharedStorage().getAllPaymentSources().size() > 1;
    }

    private void configureModifyPaymentMethodMenuItem(Menu menu) {
        mModifyPaymentMethodItem = menu.findItem(R.id.menu_modify_payment_method);
        if (mShowOnlyDeleteOptionItem) {
            makeMenuItemNotVisible(mModifyPaymentMethodItem);
        } else {
            mModifyPaymentMethodItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    modifySelectedPaymentMethod();
                    return true;
                }
            });
        }
    }

    private void configureSetPaymentMethodAsDefaultMenuItem(Menu menu) {
        mSetAsDefaultPaymentMethodItem = menu.findItem(R.id.menu_set_as_default_payment_method);
        if (mShowOnlyDeleteOptionItem) {
            makeMenuItemNotVisible(mSetAsDefaultPaymentMethodItem);
        } else {
            final PaymentMethodsFragment fragment = this;
            mSetAsDefaultPaymentMethodItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    SetDefaultPaymentMethodDialogFragment.showDialog(getFragmentManager(), fragment);
                    return true;
                }
            });
        }
    }

    private void makeMenuItemNotVisible(MenuItem item) {
        // Both the action-bar placement and visibility are changed, so the item shows neither in
        // the bar nor in the overflow.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item.setVisible(false);
    }

    private void navigateToCardManagement() {
        getSdkNavigationCallbacks().navigateToCardManagement(mIsDuringAccountCreation, mIsDuringPayment);
    }

    /**
     * Order matters: the source is deleted from Storage first, so the preferred lookup afterwards
     * sees the remaining sources; the removed object is still passed to the REMOVED event and to
     * the isPreferred check. Needs a non-null selection, since getDatabaseID is called on it.
     */
    public void removeSelectedPaymentSource() {
        removePaymentSourceFromStorage(mSelectedPaymentSource);

        startRemovingService(mSelectedPaymentSource);
        setNewPreferredPaymentSourceIfNecessary(mSelectedPaymentSource);

        updatePaymentMethodsListView();
        // The selection falls back to the preferred source in Storage, which may be null and then
        // disables the extra menu items.
        initializeSelectedPaymentSource();
        manageExtraMenuItemsEnabled();
    }

    private void removePaymentSourceFromStorage(PaymentSource paymentSource) {
        Storage.sharedStorage().deletePaymentSource(paymentSource.getDatabaseID());
    }

    private void startRemovingService(PaymentSource paymentSource) {
        PaymentEventUtils.startServiceForPaymentEventType(
                getActivity(), PaymentEventType.REMOVED, paymentSource
        );
    }

    private void setNewPreferredPaymentSourceIfNecessary(PaymentSource paymentSource) {
        // Only a removed preferred source triggers this; Storage's preferred source is then read,
        // and a PREFERRED event is started only if one exists.
        if (paymentSource.isPreferred()) {
            PaymentSource preferredPaymentSource = Storage.sharedStorage().getPreferredPaymentSource();

            if (preferredPaymentSource != null) {
                PaymentEventUtils.startServiceForPaymentEventType(
                        getActivity(),
                        PaymentEventType.PREFERRED,
                        preferredPaymentSource
                );
            }
        }
    }

    public void setSelectedPaymentSourceAsDefault() {
        List<PaymentSource> paymentSources = Storage.sharedStorage().getAllPaymentSources();
        // Compares by reference, so only the exact object held as the selection is marked
        // preferred and every other object in the returned list is cleared.
        for (PaymentSource paymentSource: paymentSources) {
            paymentSource.setPreferredCard(paymentSource == mSelectedPaymentSource);
        }

        // Storage records the new default by database ID, separately from the flags set on the
        // list objects above.
        Storage.sharedStorage().setPreferredPaymentSource(mSelectedPaymentSource.getDatabaseID());

        PaymentEventUtils.startServiceForPaymentEventType(
                getActivity(), PaymentEventType.PREFERRED, mSelectedPaymentSource
        );

        updatePaymentMethodsListView();
    }

    private void modifySelectedPaymentMethod() {
        getSdkNavigationCallbacks().navigateToEditCard(mIsDuringAccountCreation, mSelectedPaymentSource);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case NO_CARD_REQUEST_CODE:
                // Assumes data and its extras are non-null. When PROCEED_TO_ADD_CARD is false the
                // activity finishes; when true the screen stays open. resultCode is not checked
                // and other request codes are ignored.
                boolean shouldProceedWithoutAddingCard = !data.getExtras().getBoolean("PROCEED_TO_ADD_CARD");
                if (shouldProceedWithoutAddingCard) {
                    proceedWithoutAddingCard();
                }
                break;
        }
    }

    /**
     * Changes the selection and recomputes which menu items are enabled for it.
     */
    public void setSelectedPaymentSource(PaymentSource selectedPaymentSource) {
        mSelectedPaymentSource = selectedPaymentSource;
        manageExtraMenuItemsEnabled();
    }

    public boolean isDuringPayment(){
        return mIsDuringPayment;
    }

    private void setAllExtraMenuItemsEnabled(boolean enabled) {
        mSetAsDefaultPaymentMethodItem.setEnabled(enabled);
        mDeletePaymentMethodItem.setEnabled(enabled);
        mModifyPaymentMethodItem.setEnabled(enabled);
    }

    private void manageExtraMenuItemsEnabled() {
        if (mMenuItemsInitialized) {
            // Example: a USER-type source enables all three items; a source of another type
            // disables only set-as-default; no selection disables all three.
            if (existsASelectedPaymentSource()) {
                disableOnlySetAsDefaultMenuItemIfNecessary();
            } else {
                setAllExtraMenuItemsEnabled(false);
            }
        }
    }

    private void disableOnlySetAsDefaultMenuItemIfNecessary() {
        if (selectedPaymentSourceCanBeDefault()) {
            setAllExtraMenuItemsEnabled(true);
        } else {
            mSetAsDefaultPaymentMethodItem.setEnabled(false);
            mDeletePaymentMethodItem.setEnabled(true);
            mModifyPaymentMethodItem.setEnabled(true);
        }
    }

    private boolean selectedPaymentSourceCanBeDefault() {
        // Only sources of type USER may become the default.
        return mSelectedPaymentSource.getSourceType() == PaymentSourceType.USER;
    }

    public PaymentSource getSelectedPaymentSource() {
        return mSelectedPaymentSource;
    }

    public boolean existsASelectedPaymentSource() {
        return mSelectedPaymentSource != null;
    }

    private void initializeSelectedPaymentSource() {
        mSelectedPaymentSource = Storage.sharedStorage().getPreferredPaymentSource();
    }

    /**
     * Finishes without calling setResult, so the caller receives no selected source ID.
     */
    public void proceedWithoutAddingCard() {
        getActivity().finish();
    }
}
