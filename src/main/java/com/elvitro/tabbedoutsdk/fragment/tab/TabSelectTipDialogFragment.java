/*
 * Shows a dialog where the user picks a tip percentage for a tab, sees the resulting tip and
 * total, can switch the paying card, and returns the chosen tip amount through a listener.
 * showDialog is the entry point: it writes the tab, payment source, whole-tab flag, listener and
 * activity straight into fields. onCreateView then builds the views from that state and preselects
 * a tip. Each picker change goes through setPreferredTip into refreshTipAmountDisplay, which
 * recomputes mSelectedTipValue; the pay button sends that value and checks the percentage against
 * the tab's minimum. onActivityResult reloads the card after card management returns.
 */
package com.elvitro.tabbedoutsdk.fragment.tab;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.CollectionUtils;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.offer.OfferUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabCalculationUtils;
import com.elvitro.tabbedoutsdk.view.HorizontalTipPicker;
import com.elvitro.tabbedoutsdk.view.TabView;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class TabSelectTipDialogFragment extends BaseDialogFragment {

    public static final String TAG = "TipFragment";

    private View mFragmentView;
    private TabView mTabView;
    private TextView mCardName;

    private TextView mTabAmountView;
    private TextView mOfferAmountView;
    private TextView mTipView;
    private TextView mTotalView;
    private TextView mPreTipAmountView;
    private ImageView mCardImage;
    private View mCancelButton;
    private View mPayButton;
    private HorizontalTipPicker mHorizontalPicker;

    /**
     * Raw entries of the tip_percentages resource; mPreferredTipValuesMap keys each picker
     * position to its parsed value, so for entries "15","20" position 1 maps to 20.
     */
    private String[] mPreferredTipValues;
    /**
     * Tip as a currency amount at scale 2, never negative once refreshTipAmountDisplay has run; it
     * is the value handed to the listener.
     */
    private BigDecimal mSelectedTipValue;
    /**
     * Percentage, not amount, read from mPreferredTipValuesMap; it is what the pay button compares
     * with mMinimumTip.
     */
    private double mSelectedTipPercentage;
    /**
     * Pre-tip amount: the whole tab balance when paying the entire tab, otherwise the current
     * user's portion; the total is this plus the tip.
     */
    private BigDecimal mMemberPortion;
    private HashMap<Integer, Integer> mPreferredTipValuesMap;
    private Tab mCurrentTab;
    private PaymentSource mSelectedPayment;
    private TOSDKBaseActivity mNavigationCallbacks;

    private SdkAsyncTaskListener mListener;
    /**
     * Chooses between whole-tab and per-user figures, both for mMemberPortion and for the tip
     * basis and gratuity.
     */
    private boolean mIsPayingEntireTab;
    private int mMinimumTip;

    /**
     * The arguments bundle stays empty; all working state is injected by showDialog.
     */
    public static TabSelectTipDialogFragment newInstance() {
        final TabSelectTipDialogFragment f = new TabSelectTipDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Recreated by the system (rotation, restore), it has no tab, listener or callbacks: it
        // closes.
        if (mCurrentTab == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        // Clears the title and window background so only the inflated layout is drawn.
        getDialog().setTitle(null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mFragmentView = inflater.inflate(R.layout.fragment_select_tip, container, false);
        mTabView = (TabView) mFragmentView.findViewById(R.id.tab_view);

        // The tip rows live in a separate layout that is handed to mTabView through setTabItems
        // below.
        LinearLayout selectTipView = (LinearLayout) inflater.inflate(R.layout.tab_select_tip_layout, container, false);
        final View cardItemLayout = selectTipView.findViewById(R.id.card_item_layout);
        cardItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQUEST_CARD_MANAGEMENT here must match the case in onActivityResult.
                mNavigationCallbacks.navigateToPaymentMethodsForResult(true, false, SdkIntentConstants.REQUEST_CARD_MANAGEMENT, false, true);
            }
        });
        mTabAmountView = (TextView) selectTipView.findViewById(R.id.tab_amount_value);
        mOfferAmountView = (TextView) selectTipView.findViewById(R.id.offers_applied_value);
        mPreTipAmountView = (TextView) selectTipView.findViewById(R.id.pre_tip_value);
        mTipView = (TextView) selectTipView.findViewById(R.id.tip_value);
        mTotalView = (TextView) selectTipView.findViewById(R.id.total_value);
        mCardName = (TextView) selectTipView.findViewById(R.id.txt_title);

        mCancelButton = mFragmentView.findViewById(R.id.fab_button_cancel);
        mCancelButton.setVisibility(View.VISIBLE);
        // Both floating buttons are sized to fab_size; the cancel button also gets a 15dp right
        // margin.
        LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.fab_size),
                getResources().getDimensionPixelOffset(R.dimen.fab_size));
        cancelBtnParams.gravity = Gravity.NO_GRAVITY;
        cancelBtnParams.setMargins(0, 0, DeviceUtils.convertDpToPixelInt(15.0f, getActivity()), 0);
        mCancelButton.setLayoutParams(cancelBtnParams);

        mPayButton = mFragmentView.findViewById(R.id.fab_button_done);
        mPayButton.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams payBtnParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.fab_size),
                getResources().getDimensionPixelOffset(R.dimen.fab_size));
        payBtnParams.gravity = Gravity.NO_GRAVITY;
        mPayButton.setLayoutParams(payBtnParams);

        mCardImage = (ImageView) selectTipView.findViewById(R.id.img_card);

        // The radio buttons are hidden, leaving the horizontal picker as the only tip input.
        selectTipView.findViewById(R.id.radio_button_wrapper).setVisibility(View.GONE);
        final View preferredTipPickerWrapper = selectTipView.findViewById(R.id.preferred_tip_picker_wrapper);
        final View pickerNumberBackgound = preferredTipPickerWrapper.findViewById(R.id.picker_number_background);
        mHorizontalPicker = (HorizontalTipPicker) preferredTipPickerWrapper.findViewById(R.id.preferred_tip_picker);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardItemLayout.setBackground(getResources().getDrawable(R.drawable.ripple_blue));
            cardItemLayout.setElevation(8.0f);
            preferredTipPickerWrapper.setElevation(8.0f);
            pickerNumberBackgound.setElevation(11.0f);

            // Keep the picker above the number background
            mHorizontalPicker.setElevation(12.0f);
        } else {
            cardItemLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_tab_button_blue));
        }
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTabView.setTabItems(selectTipView);

        // The first tip restriction is used as a minimum tip percentage; this needs mCurrentTab,
        // which the null check above guarantees.
        mMinimumTip = mCurrentTab.getTipRestrictions()[0];

        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaskResult result = new TaskResult();
                result.setResult(mSelectedTipValue);
                // Compares percentages: with a minimum of 15 and 10 selected, the minimum-tip
                // dialog is shown and receives this fragment, the listener and the prepared
                // result. Otherwise the dialog closes before the listener gets the tip amount.
                if (mSelectedTipPercentage < mMinimumTip) {
                    TabMinimumTipDialogFragment.showDialog((TOSDKBaseActivity) getActivity(), TabSelectTipDialogFragment.this,
                            String.format(getString(R.string.minimum_tip_not_met), mMinimumTip), mListener, result);
                } else {
                    getDialog().dismiss();
                    mListener.onSuccess(result);
                }
            }
        });

        mPreferredTipValues = getResources().getStringArray(R.array.tip_percentages);

        mPreferredTipValuesMap = new HashMap<Integer, Integer>();

        // Each entry must parse as an integer; Integer.parseInt throws NumberFormatException
        // otherwise.
        for(int i = 0; i < mPreferredTipValues.length; i++){
            mPreferredTipValuesMap.put(i, Integer.parseInt(mPreferredTipValues[i]));
        }
        // Must run before setPreferredTip below, because refreshTipAmountDisplay adds
        // mMemberPortion to the tip.
        if (mIsPayingEntireTab) {
            mMemberPortion = mCurrentTab.getBalance().getAmountAsBigDecimal();
        } else {
            mMemberPortion = TabCalculationUtils.getUserPortionToPay(mCurrentTab);
        }

        mPreTipAmountView.setText(CurrencyUtils.getCurrencyFormattedString(mMemberPortion));

        //Preferred User Tip
        Integer preferredUserTip = CollectionUtils.getKeyByValue(mPreferredTipValuesMap, UserController.getInstance().getCurrentUser().getPreferredTip());

        // Preferred Default Tip
        if(preferredUserTip == null){
            // Falls back to the position of default_tip_percentage.
            preferredUserTip = CollectionUtils.getKeyByValue(mPreferredTipValuesMap, getResources().getInteger(R.integer.default_tip_percentage));
        }

        // Show preselected tip
        mHorizontalPicker.setSelectedItem(preferredUserTip);
        // Computes and shows the initial tip and total; mTipView, mTotalView and mMemberPortion
        // must already be set.
        setPreferredTip(preferredUserTip);

        BigDecimal checkTotal = mCurrentTab.getContents().getCheckTotal().getAmountAsBigDecimal();
        mTabAmountView.setText(CurrencyUtils.getCurrencyFormattedString(checkTotal));

        final BigDecimal redeemedOfferAmount = OfferUtils.getTotalAmountOfRedeemedOffers(mCurrentTab);
        mOfferAmountView.setText(CurrencyUtils.getCurrencyFormattedString(redeemedOfferAmount));

        // Default to the payment source passed in
        setPaymentSource(mSelectedPayment);

        // Clicks and scroll selections both recompute the tip, so either way of choosing updates
        // the display.
        mHorizontalPicker.setOnItemClickedListener(new HorizontalPicker.OnItemClicked() {
            @Override
            public void onItemClicked(int index) {
                setPreferredTip(index);
            }
        });

        mHorizontalPicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int index) {
                setPreferredTip(index);
            }
        });

        return mFragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The result code and data are ignored; the preferred payment source is reread from
            // storage whenever REQUEST_CARD_MANAGEMENT returns.
            case SdkIntentConstants.REQUEST_CARD_MANAGEMENT:
                setPaymentSource(Storage.sharedStorage().getPreferredPaymentSource());
                break;
        }
    }

    /**
     * position must be a key of mPreferredTipValuesMap, from 0 to the number of tip entries minus
     * one.
     */
    private void setPreferredTip(int position) {
        mSelectedTipPercentage = mPreferredTipValuesMap.get(position);
        refreshTipAmountDisplay();
    }

    /**
     * Tip = basis × percentage ÷ 100 − gratuity already on the tab. The int passed to divide is a
     * rounding mode (4 is ROUND_HALF_UP), not a scale, so the quotient keeps the product's scale.
     * Example: basis 33.33 × 18 = 599.94, ÷ 100 rounds to 6.00; with 0.00 gratuity the tip is
     * 6.00.
     */
    private void refreshTipAmountDisplay() {
        if (mIsPayingEntireTab) {
            mSelectedTipValue = mCurrentTab.getBalance().getTipBasis().multiply(new BigDecimal(mSelectedTipPercentage))
                    .divide(new BigDecimal(100), 4).subtract(mCurrentTab.getBalance().getGratuity()).setScale(2, RoundingMode.HALF_UP);
        } else {
            mSelectedTipValue = TabCalculationUtils.getTipBasisForCurrentUser(mCurrentTab).multiply(new BigDecimal(mSelectedTipPercentage))
                    .divide(new BigDecimal(100), 4).subtract(TabCalculationUtils.getGratuityForCurrentUser(mCurrentTab))
                    .setScale(2, RoundingMode.HALF_UP);
        }

        // A gratuity larger than the computed tip would give a negative amount, e.g. 9.00 − 12.00
        // = −3.00; it is clamped to zero instead.
        if (mSelectedTipValue.compareTo(BigDecimal.ZERO) < 0) {
            mSelectedTipValue = BigDecimal.ZERO;
        }

        mTipView.setText(CurrencyUtils.getCurrencyFormattedString(mSelectedTipValue));
        // Total is the pre-tip amount plus the clamped tip, rounded half-up to two places.
        final BigDecimal totalAmount = mMemberPortion.add(mSelectedTipValue);
        mTotalView.setText(CurrencyUtils.getCurrencyFormattedString(totalAmount.setScale(2, RoundingMode.HALF_UP)));
    }

    /**
     * The tab, payment source, listener and navigation callbacks are set only here, not in the
     * arguments bundle, so a dialog that the system recreates without them closes in onCreateView.
     */
    public static void showDialog(final TOSDKBaseActivity activity, final Tab currentTab, final PaymentSource paymentSource,
                                  final boolean isPayingEntireTab, final SdkAsyncTaskListener listener) {
        // Any earlier dialog under TAG is removed in the same transaction, so only one tip dialog
        // is shown; the transaction goes on the back stack.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        TabSelectTipDialogFragment fragment = TabSelectTipDialogFragment.newInstance();
        fragment.mListener = listener;
        fragment.mCurrentTab = currentTab;
        fragment.mSelectedPayment = paymentSource;
        fragment.mIsPayingEntireTab = isPayingEntireTab;
        fragment.mNavigationCallbacks = activity;
        // show throws IllegalStateException when the activity's state is already saved; it is
        // logged and swallowed, so no dialog appears and the listener is never called.
        try {
            fragment.show(ft, TAG);
        } catch (IllegalStateException e) {
            SdkLog.w("Error showing select tip dialog fragment!");
            SdkLog.i(e.toString());
        }
    }

    /**
     * payment must be non-null and the card views already bound; the chosen source replaces
     * mSelectedPayment, and the card image is picked using the configured issuer buckets.
     */
    private void setPaymentSource(PaymentSource payment) {
        mSelectedPayment = payment;
        mCardName.setText(mSelectedPayment.getNickname());
        PaymentSourceUtils.setCardImage(getActivity(), mCardImage, mSelectedPayment, SdkConfigController.getInstance().getIssuerBuckets());
    }

}
