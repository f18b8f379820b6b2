/*
 * Binds the view fields of a YourTabFragment to the views in its layout by resource id, and clears
 * them again. inject works through the fields in one fixed sequence; for each one it looks up the
 * view under that field's id, then casts it to the field's declared type and assigns it. reset
 * sets the same fields back to null. The two methods must list the same fields, so a new injected
 * field in the fragment needs a line in each.
 */
package com.elvitro.cybetec.fragment.tab;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elvitro.cybetec.R;

/**
 * The bound T extends YourTabFragment, so any subclass can be injected too. The fields are written
 * directly, not through setters, so this class depends on those fields not being private and on
 * staying in the fragment's package.
 */
public class YourTabFragment$$ViewInjector<T extends YourTabFragment> implements ButterKnife.Injector<T> {
  /**
   * finder hides how views are looked up in source, which is the view or other object that holds
   * the layout. One local variable is reused for every lookup and overwritten before each cast.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error if the id is absent, and the quoted field text is used
    // only to word that error. Every view here is required, so the inflated layout must contain
    // all of these ids.
    view = finder.findRequiredView(source, R.id.tab_code_container, "field 'mTabCodeContainer'");
    // castView gives the found view the field's declared type. Here that is RelativeLayout; the
    // containers below are LinearLayout or RelativeLayout, and the amounts are TextView. A layout
    // view of another type makes the cast fail with a message naming this field.
    target.mTabCodeContainer = finder.castView(view, R.id.tab_code_container, "field 'mTabCodeContainer'");
    view = finder.findRequiredView(source, R.id.tab_items_container, "field 'mTabItemsContainer'");
    target.mTabItemsContainer = finder.castView(view, R.id.tab_items_container, "field 'mTabItemsContainer'");
    view = finder.findRequiredView(source, R.id.additional_payments_items_container, "field 'mAdditionalPaymentsItemsContainer'");
    target.mAdditionalPaymentsItemsContainer = finder.castView(view, R.id.additional_payments_items_container, "field 'mAdditionalPaymentsItemsContainer'");
    view = finder.findRequiredView(source, R.id.rewards_items_container, "field 'mRewardsItemsContainer'");
    target.mRewardsItemsContainer = finder.castView(view, R.id.rewards_items_container, "field 'mRewardsItemsContainer'");
    view = finder.findRequiredView(source, R.id.venue_charges_container, "field 'mVenueChargesContainer'");
    target.mVenueChargesContainer = finder.castView(view, R.id.venue_charges_container, "field 'mVenueChargesContainer'");
    view = finder.findRequiredView(source, R.id.my_share_container, "field 'mMyShareContainer'");
    target.mMyShareContainer = finder.castView(view, R.id.my_share_container, "field 'mMyShareContainer'");
    view = finder.findRequiredView(source, R.id.gratuity_container, "field 'mGratuityContainer'");
    target.mGratuityContainer = finder.castView(view, R.id.gratuity_container, "field 'mGratuityContainer'");
    view = finder.findRequiredView(source, R.id.total_container, "field 'mTotalContainer'");
    target.mTotalContainer = finder.castView(view, R.id.total_container, "field 'mTotalContainer'");
    // The tab-history views are bound even when the fragment shows a live tab. The layout must
    // therefore hold both the history views and the live views, and the fragment chooses which
    // ones to show.
    view = finder.findRequiredView(source, R.id.total_container_tab_history, "field 'mTotalContainerTabHistory'");
    target.mTotalContainerTabHistory = finder.castView(view, R.id.total_container_tab_history, "field 'mTotalContainerTabHistory'");
    view = finder.findRequiredView(source, R.id.tab_history_subtotals_container, "field 'mTabHistorySubtotals'");
    target.mTabHistorySubtotals = finder.castView(view, R.id.tab_history_subtotals_container, "field 'mTabHistorySubtotals'");
    view = finder.findRequiredView(source, R.id.discounts_container, "field 'mDiscountsContainer'");
    target.mDiscountsContainer = finder.castView(view, R.id.discounts_container, "field 'mDiscountsContainer'");
    view = finder.findRequiredView(source, R.id.split_payments_container, "field 'mSplitPaymentsContainer'");
    target.mSplitPaymentsContainer = finder.castView(view, R.id.split_payments_container, "field 'mSplitPaymentsContainer'");
    // From here on, each field is a TextView that the fragment fills with a formatted amount or
    // title.
    view = finder.findRequiredView(source, R.id.current_balance, "field 'mCurrentBalance'");
    target.mCurrentBalance = finder.castView(view, R.id.current_balance, "field 'mCurrentBalance'");
    view = finder.findRequiredView(source, R.id.my_share_amount, "field 'mMyShare'");
    target.mMyShare = finder.castView(view, R.id.my_share_amount, "field 'mMyShare'");
    view = finder.findRequiredView(source, R.id.your_tip_amount, "field 'mYourTipAmount'");
    target.mYourTipAmount = finder.castView(view, R.id.your_tip_amount, "field 'mYourTipAmount'");
    view = finder.findRequiredView(source, R.id.check_total_amount, "field 'mCheckTotal'");
    target.mCheckTotal = finder.castView(view, R.id.check_total_amount, "field 'mCheckTotal'");
    view = finder.findRequiredView(source, R.id.cybetec_rewards_amount, "field 'mCybetecRewards'");
    target.mCybetecRewards = finder.castView(view, R.id.cybetec_rewards_amount, "field 'mCybetecRewards'");
    view = finder.findRequiredView(source, R.id.you_paid_amount, "field 'mYouPaidAmount'");
    target.mYouPaidAmount = finder.castView(view, R.id.you_paid_amount, "field 'mYouPaidAmount'");
    view = finder.findRequiredView(source, R.id.items_subtotal_amount, "field 'mItemsSubtotal'");
    target.mItemsSubtotal = finder.castView(view, R.id.items_subtotal_amount, "field 'mItemsSubtotal'");
    view = finder.findRequiredView(source, R.id.venue_charges_total, "field 'mVenueChargesTotal'");
    target.mVenueChargesTotal = finder.castView(view, R.id.venue_charges_total, "field 'mVenueChargesTotal'");
    view = finder.findRequiredView(source, R.id.venue_charges_amount, "field 'mVenueCharges'");
    target.mVenueCharges = finder.castView(view, R.id.venue_charges_amount, "field 'mVenueCharges'");
    view = finder.findRequiredView(source, R.id.gratuity_title, "field 'mGratuityTitle'");
    target.mGratuityTitle = finder.castView(view, R.id.gratuity_title, "field 'mGratuityTitle'");
    view = finder.findRequiredView(source, R.id.gratuity_amount, "field 'mGratuityAmount'");
    target.mGratuityAmount = finder.castView(view, R.id.gratuity_amount, "field 'mGratuityAmount'");
    view = finder.findRequiredView(source, R.id.discounts_amount, "field 'mDiscountsAmount'");
    target.mDiscountsAmount = finder.castView(view, R.id.discounts_amount, "field 'mDiscountsAmount'");
    view = finder.findRequiredView(source, R.id.taxes_amount, "field 'mTaxes'");
    target.mTaxes = finder.castView(view, R.id.taxes_amount, "field 'mTaxes'");
    view = finder.findRequiredView(source, R.id.split_payments_amount, "field 'mSplitPayments'");
    target.mSplitPayments = finder.castView(view, R.id.split_payments_amount, "field 'mSplitPayments'");
    view = finder.findRequiredView(source, R.id.subtotal_amount, "field 'mSubtotal'");
    target.mSubtotal = finder.castView(view, R.id.subtotal_amount, "field 'mSubtotal'");
  }

  /**
   * Nulls all 27 fields set by inject, so the fragment no longer holds references to the views
   * after reset runs. A field set in inject and left out here would keep its view.
   */
  @Override public void reset(T target) {
    target.mTabCodeContainer = null;
    target.mTabItemsContainer = null;
    target.mAdditionalPaymentsItemsContainer = null;
    target.mRewardsItemsContainer = null;
    target.mVenueChargesContainer = null;
    target.mMyShareContainer = null;
    target.mGratuityContainer = null;
    target.mTotalContainer = null;
    target.mTotalContainerTabHistory = null;
    target.mTabHistorySubtotals = null;
    target.mDiscountsContainer = null;
    target.mSplitPaymentsContainer = null;
    target.mCurrentBalance = null;
    target.mMyShare = null;
    target.mYourTipAmount = null;
    target.mCheckTotal = null;
    target.mCybetecRewards = null;
    target.mYouPaidAmount = null;
    target.mItemsSubtotal = null;
    target.mVenueChargesTotal = null;
    target.mVenueCharges = null;
    target.mGratuityTitle = null;
    target.mGratuityAmount = null;
    target.mDiscountsAmount = null;
    target.mTaxes = null;
    target.mSplitPayments = null;
    target.mSubtotal = null;
  }
}
