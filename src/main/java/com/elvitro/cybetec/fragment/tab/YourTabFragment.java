/*
 * Shows one tab as a receipt. It reads the tab as JSON from the hosting activity's intent and
 * turns it into a Tab with Gson. A boolean extra chooses between the live view (current balance
 * and the user's share) and the history view (closing time, rewards, other people's payments and
 * the amounts paid). After the views are bound, updateUI fills each section in a fixed order. Item
 * rows are built in code as RelativeLayout rows and appended to the section containers, and their
 * margins are given in dp and converted to pixels.
 */
package com.elvitro.cybetec.fragment.tab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabContent;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabDescribedAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabItem;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabPaymentAmount;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabCalculationUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;

public class YourTabFragment extends BaseFragment {

    private static final String ADDITIONAL_PAYMENTS_SECTION_TITLE = "Additional payments";
    private static final String REWARDS_SECTION_TITLE = "Rewards";

    /**
     * Set once in onCreateView from the intent JSON. Every update method reads it, and none checks
     * it for null.
     */
    private Tab mCurrentTab;
    /**
     * true selects the tab-history presentation. The extra defaults to false, so the live view is
     * shown when the extra is missing.
     */
    private boolean mShouldDisplayTabHistory;

    @InjectView(R.id.tab_code_container)
    RelativeLayout mTabCodeContainer;

    @InjectView(R.id.tab_items_container)
    LinearLayout mTabItemsContainer;

    @InjectView(R.id.additional_payments_items_container)
    LinearLayout mAdditionalPaymentsItemsContainer;

    @InjectView(R.id.rewards_items_container)
    LinearLayout mRewardsItemsContainer;

    @InjectView(R.id.venue_charges_container)
    LinearLayout mVenueChargesContainer;

    @InjectView(R.id.my_share_container)
    LinearLayout mMyShareContainer;

    @InjectView(R.id.gratuity_container)
    LinearLayout mGratuityContainer;

    @InjectView(R.id.total_container)
    LinearLayout mTotalContainer;

    @InjectView(R.id.total_container_tab_history)
    RelativeLayout mTotalContainerTabHistory;

    @InjectView(R.id.tab_history_subtotals_container)
    RelativeLayout mTabHistorySubtotals;

    @InjectView(R.id.discounts_container)
    LinearLayout mDiscountsContainer;

    @InjectView(R.id.split_payments_container)
    RelativeLayout mSplitPaymentsContainer;

    @InjectView(R.id.current_balance)
    TextView mCurrentBalance;

    @InjectView(R.id.my_share_amount)
    TextView mMyShare;

    @InjectView(R.id.your_tip_amount)
    TextView mYourTipAmount;

    @InjectView(R.id.check_total_amount)
    TextView mCheckTotal;

    @InjectView(R.id.cybetec_rewards_amount)
    TextView mCybetecRewards;

    @InjectView(R.id.you_paid_amount)
    TextView mYouPaidAmount;

    @InjectView(R.id.items_subtotal_amount)
    TextView mItemsSubtotal;

    @InjectView(R.id.venue_charges_total)
    TextView mVenueChargesTotal;

    @InjectView(R.id.venue_charges_amount)
    TextView mVenueCharges;

    @InjectView(R.id.gratuity_title)
    TextView mGratuityTitle;

    @InjectView(R.id.gratuity_amount)
    TextView mGratuityAmount;

    @InjectView(R.id.discounts_amount)
    TextView mDiscountsAmount;

    @InjectView(R.id.taxes_amount)
    TextView mTaxes;

    @InjectView(R.id.split_payments_amount)
    TextView mSplitPayments;

    @InjectView(R.id.subtotal_amount)
    TextView mSubtotal;

    /**
     * Margins are in dp, and convertMargin scales them by screen density; at density 2.0,
     * MARGIN_LEFT_MEDIUM becomes 60 px.
     */
    private static final int NO_MARGIN = 0;
    private static final int MARGIN_LEFT_MEDIUM = 30;
    private static final int MARGIN_LEFT_SMALL = 10;
    private static final int MARGIN_RIGHT = 10;
    private static final int MARGIN_TOP = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is inflated without attaching it, and the framework adds the returned view to
        // container.
        View view = inflater.inflate(R.layout.fragment_your_tab, container, false);

        // get access to intent extras
        String jsonTabCode = getActivity().getIntent().getStringExtra("com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE");
        // The tab extra must hold the JSON for a Tab. Gson returns null for a null string, and
        // updateUI then dereferences mCurrentTab.
        mShouldDisplayTabHistory = getActivity().getIntent().getBooleanExtra("com.elvitro.cybetec.intent.EXTRA_NEEDS_TO_SHOW_TAB_HISTORY", false);
        mCurrentTab = new Gson().fromJson(jsonTabCode, Tab.class);

        // Injection must come before updateUI, because every update method uses the injected
        // fields.
        ButterKnife.inject(this, view);

        // Builds all content once for this view.
        updateUI();

        return view;
    }

    /**
     * Each step appends views to its containers rather than replacing them, so calling this twice
     * on the same view would duplicate rows. updateTabHistorySubtotals runs inside updateSubtotals
     * and overwrites the subtotal text that updateSubtotals set, so that order matters.
     */
    private void updateUI() {
        updateTabCodeContainer();
        updateLineItems();
        updateVenueCharges();
        updateRewards();
        updateAdditionalPayments();
        updateSubtotals();
        updateTotals();
    }

    private void updateTabCodeContainer() {
        // These children are looked up inside the bound container, so they need no injected fields
        // of their own.
        TextView tabCode = (TextView) mTabCodeContainer.findViewById(R.id.tab_code);
        TextView venueName = (TextView) mTabCodeContainer.findViewById(R.id.venue_name);
        tabCode.setText(mCurrentTab.getCode());
        venueName.setText(mCurrentTab.getVenue().getName());

        // The closing time and the amount paid exist only for history, so the history strip stays
        // hidden for a live tab.
        if (mShouldDisplayTabHistory) {
            updateDateAndTime();
        }
    }

    private void updateDateAndTime() {
        RelativeLayout tabCodeHistory = (RelativeLayout) mTabCodeContainer.findViewById(R.id.history_container);
        TextView dateAndTime = (TextView) mTabCodeContainer.findViewById(R.id.date_time);
        TextView totalPaid = (TextView) mTabCodeContainer.findViewById(R.id.total_paid);

        // Shows the closing time as month/day/year with a 12-hour clock and an AM/PM marker.
        dateAndTime.setText(DateUtils.getFormattedDate(mCurrentTab.getClosed(), "MM/dd/yyyy h:mm a"));
        totalPaid.setText(CurrencyUtils.getCurrencyFormattedString(TabCalculationUtils.getAmountPaidForCurrentUser(mCurrentTab)));

        // The strip is made visible only after its text is set.
        tabCodeHistory.setVisibility(View.VISIBLE);
    }

    private void updateLineItems() {
        TabContent tabContent = mCurrentTab.getContents();
        // items must not be null. An empty array gets a single placeholder row instead.
        TabItem[] items = tabContent.getItems();

        if(items.length != 0) {
            for (TabItem item: items) {
                createItemViewWithQuantity(mTabItemsContainer, item.getDescription(),
                        item.getPrice().getAmountAsBigDecimal(), item.getQuantity());
            }
        } else {
            mTabItemsContainer.addView(createNoLineItemsView());
        }

        // The total row is appended after the items or after the placeholder, so it always shows,
        // even as a zero total.
        createItemsTotalView(mTabItemsContainer, TabCalculationUtils.getItemsTotalSummary(mCurrentTab.getContents()));
    }

    private void updateVenueCharges() {
        BigDecimal gratuities = TabCalculationUtils.getTabGratuitiesSummary(mCurrentTab.getContents());
        BigDecimal discounts = TabCalculationUtils.getTabDiscountsSummary(mCurrentTab.getContents());

        // The venue-charges total is set even when both sums are zero and the section stays
        // hidden.
        mVenueChargesTotal.setText(CurrencyUtils.getCurrencyFormattedString(getVenueChargesTotalAsBigDecimal()));

        // check for gratuities
        if (gratuities.signum() != 0) {
            mVenueChargesContainer.setVisibility(View.VISIBLE);
            mGratuityContainer.setVisibility(View.VISIBLE);

            // The title comes from the first gratuity entry only, while the amount is the sum over
            // all of them, so several gratuities appear under the first one's description.
            TabDescribedAmount tabDescribedAmount = mCurrentTab.getContents().getGratuities()[0];
            mGratuityTitle.setText(tabDescribedAmount.getDescription());
            mGratuityAmount.setText(CurrencyUtils.getCurrencyFormattedString(gratuities));
        }

        // check for discounts
        if (discounts.signum() != 0) {
            mVenueChargesContainer.setVisibility(View.VISIBLE);
            mDiscountsContainer.setVisibility(View.VISIBLE);
            mDiscountsAmount.setText(CurrencyUtils.getCurrencyFormattedString(discounts));
        }
    }

    private void updateRewards() {

        BigDecimal rewards = TabCalculationUtils.getRewardsSummaryForCurrentUser(mCurrentTab);
        // Rewards are listed only in history, and only when the current user's reward total is
        // nonzero.
        if (!mShouldDisplayTabHistory || rewards.signum() == 0) {
            return;
        }

        setSectionTitle(REWARDS_SECTION_TITLE, mRewardsItemsContainer);

        TabPaymentAmount[] tabPayments = mCurrentTab.getContents().getPayments();
        for (TabPaymentAmount payment: tabPayments) {

            // Only rewards belonging to the current user are listed, to match the per-user total
            // below.
            if (payment.isAReward() && TabCalculationUtils.isPaymentForCurrentUser(payment)) {
                createItemViewWithoutQuantity(mRewardsItemsContainer, payment.getDescription(),
                        payment.getAmount().getAmountAsBigDecimal());
            }
        }
        // The bold total is the summary from TabCalculationUtils, not a running sum of the rows
        // above.
        createItemsTotalView(mRewardsItemsContainer, rewards);
        mRewardsItemsContainer.setVisibility(View.VISIBLE);
    }

    private void updateAdditionalPayments() {

        // Other people's payments appear only in history.
        if (!mShouldDisplayTabHistory) {
            return;
        }

        BigDecimal additionalPayments = TabCalculationUtils.getAdditionalPaymentsSummary(mCurrentTab);
        setSectionTitle(ADDITIONAL_PAYMENTS_SECTION_TITLE, mAdditionalPaymentsItemsContainer);

        TabPaymentAmount[] tabPayments = mCurrentTab.getContents().getPayments();
        for (TabPaymentAmount payment: tabPayments) {

            // Every payment not attributed to the current user is listed here, rewards included.
            if (!TabCalculationUtils.isPaymentForCurrentUser(payment)) {
                createItemViewWithoutQuantity(mAdditionalPaymentsItemsContainer, getPaymentDescription(payment),
                        payment.getAmount().getAmountAsBigDecimal());
            }
        }
        // If the summary is zero, the rows and title are still added, but the container stays
        // hidden and gets no total row.
        if (additionalPayments.signum() != 0) {
            createItemsTotalView(mAdditionalPaymentsItemsContainer, additionalPayments);
            mAdditionalPaymentsItemsContainer.setVisibility(View.VISIBLE);
        }
    }

    private String getPaymentDescription(TabPaymentAmount payment) {
        // Rewards, and payments with no user id, show their own description. Any other payment
        // shows the name of the party member whose id matches its user id, so that id must be
        // numeric and must belong to the tab's party.
        return payment.isAReward() || payment.getUserId() == null ? payment.getDescription() :
                mCurrentTab.getPartyMemberById(Long.valueOf(payment.getUserId())).getFullName();
    }

    private void setSectionTitle(String title, LinearLayout layout) {
        // Each section container must include a child with id line_items_title, because this
        // lookup is cast without a null check.
        TextView sectionTitle = (TextView) layout.findViewById(R.id.line_items_title);
        sectionTitle.setText(title);
    }

    private void updateSubtotals() {

        BigDecimal items = TabCalculationUtils.getItemsTotalSummary(mCurrentTab.getContents());
        BigDecimal venueCharges = getVenueChargesTotalAsBigDecimal();
        BigDecimal taxes = TabCalculationUtils.getTabTaxSummary(mCurrentTab.getContents());
        // Computed once here and passed to updateTabHistorySubtotals rather than recomputed there.
        BigDecimal splitPayments = TabCalculationUtils.getAdditionalPaymentsSummary(mCurrentTab);
        BigDecimal currentBalance = getCurrentBalance();

        mItemsSubtotal.setText(CurrencyUtils.getCurrencyFormattedString(items));
        mVenueCharges.setText(CurrencyUtils.getCurrencyFormattedString(venueCharges));
        mTaxes.setText(CurrencyUtils.getCurrencyFormattedString(taxes));
        // In history mode this value is replaced with the total paid.
        mSubtotal.setText(CurrencyUtils.getCurrencyFormattedString(currentBalance));

        // update split payments if there are any
        if (mCurrentTab.getParty().size() > 1 && splitPayments.signum() != 0) {
            mSplitPaymentsContainer.setVisibility(View.VISIBLE);
            mSplitPayments.setText(CurrencyUtils.getCurrencyFormattedString(splitPayments));
        }

        if (mShouldDisplayTabHistory) {
            updateTabHistorySubtotals(splitPayments);
        }
    }

    private void updateTabHistorySubtotals(BigDecimal splitPayments) {
        BigDecimal checkTotal = mCurrentTab.getContents().getCheckTotal().getAmountAsBigDecimal();
        BigDecimal rewards = TabCalculationUtils.getRewardsSummaryForCurrentUser(mCurrentTab);
        // Total paid is the check total plus the user's rewards plus other people's payments; for
        // example 40.00 + 5.00 + 10.00 gives 55.00.
        BigDecimal totalPaid = checkTotal.add(rewards).add(splitPayments);

        mCheckTotal.setText(CurrencyUtils.getCurrencyFormattedString(checkTotal));
        mSubtotal.setText(CurrencyUtils.getCurrencyFormattedString(totalPaid));
        mCybetecRewards.setText(CurrencyUtils.getCurrencyFormattedString(rewards));

        mTabHistorySubtotals.setVisibility(View.VISIBLE);
    }

    private BigDecimal getCurrentBalance() {
        // A tab with no balance shows as zero rather than failing.
        return mCurrentTab.getBalance() != null ?
                mCurrentTab.getBalance().getAmountAsBigDecimal() : BigDecimal.ZERO;
    }

    /**
     * Called from both updateVenueCharges and updateSubtotals, so it sums gratuities and discounts
     * anew each time. The discounts are added, not subtracted.
     */
    private BigDecimal getVenueChargesTotalAsBigDecimal() {
        BigDecimal gratuities = TabCalculationUtils.getTabGratuitiesSummary(mCurrentTab.getContents());
        BigDecimal discounts = TabCalculationUtils.getTabDiscountsSummary(mCurrentTab.getContents());
        return gratuities.add(discounts);
    }

    private void updateTotals() {

        // The two modes are exclusive: history shows the tip and the amount paid, and the live
        // view shows the balance.
        if (mShouldDisplayTabHistory) {
            mYourTipAmount.setText(CurrencyUtils.getCurrencyFormattedString(
                    TabCalculationUtils.getTipAmountPaidForCurrentUser(mCurrentTab)));

            mYouPaidAmount.setText(CurrencyUtils.getCurrencyFormattedString(
                    TabCalculationUtils.getAmountPaidForCurrentUser(mCurrentTab)));

            mTotalContainerTabHistory.setVisibility(View.VISIBLE);
        } else {
            mCurrentBalance.setText(CurrencyUtils.getCurrencyFormattedString(getCurrentBalance()));

            // The user's share is shown only for a party of two or more people. It leaves out
            // selected offers, so it can differ from an even split of the balance.
            if (mCurrentTab.getParty().size() > 1) {
                mMyShare.setText(CurrencyUtils.getCurrencyFormattedString(
                        TabCalculationUtils.getCurrentUserAmountWithoutSelectedOffers(mCurrentTab)));
                mMyShareContainer.setVisibility(View.VISIBLE);
            }
            mTotalContainer.setVisibility(View.VISIBLE);
        }
    }

    private void createItemViewWithoutQuantity(LinearLayout parent, String description, BigDecimal price) {
        RelativeLayout itemContainer = new RelativeLayout(getActivity());
        // With no quantity column, the description starts at the small left margin.
        itemContainer.addView(createItemDescriptionView(description, MARGIN_LEFT_SMALL));
        itemContainer.addView(createItemPriceView(price));

        parent.addView(itemContainer);
    }

    private void createItemViewWithQuantity(LinearLayout parent, String description, BigDecimal price, String quantity) {
        RelativeLayout itemContainer = new RelativeLayout(getActivity());
        // The quantity and the description both align to the parent's left. The medium margin for
        // the description (30 dp against 10 dp) leaves room for the quantity before it.
        itemContainer.addView(createItemQuantityView(quantity));
        itemContainer.addView(createItemDescriptionView(description, MARGIN_LEFT_MEDIUM));
        itemContainer.addView(createItemPriceView(price));

        parent.addView(itemContainer);
    }

    private View createNoLineItemsView() {
        RelativeLayout itemContainer = new RelativeLayout(getActivity());
        // The placeholder has only a description, taken from a string resource, and no price.
        itemContainer.addView(createItemDescriptionView(getResources().getString(R.string.no_items_text), MARGIN_LEFT_SMALL));

        return itemContainer;
    }

    private View createItemQuantityView(String quantity) {

        TextView itemQuantity = new TextView(getActivity());

        // quantity is parsed as a double and shown as a whole number
        int quantityInteger = Double.valueOf(quantity).intValue();
        itemQuantity.setText(String.valueOf(quantityInteger));
        itemQuantity.setLayoutParams(getLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT,
                MARGIN_LEFT_SMALL, MARGIN_TOP, NO_MARGIN, NO_MARGIN));

        return itemQuantity;
    }

    private View createItemDescriptionView(String description, int marginLeft) {

        TextView itemDescription = new TextView(getActivity());
        itemDescription.setText(description);
        itemDescription.setLayoutParams(getLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT,
                marginLeft, MARGIN_TOP, NO_MARGIN, NO_MARGIN));

        return itemDescription;
    }

    private View createItemPriceView(BigDecimal price) {

        TextView itemPrice = new TextView(getActivity());
        itemPrice.setText(CurrencyUtils.getCurrencyFormattedString(price));
        // Prices align to the right edge of the row, with a right margin.
        itemPrice.setLayoutParams(getLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT,
                NO_MARGIN, MARGIN_TOP, MARGIN_RIGHT, NO_MARGIN));

        return itemPrice;
    }

    /**
     * Each total is wrapped in its own RelativeLayout row, so it sits on a separate line under the
     * items, bold and right-aligned.
     */
    private void createItemsTotalView(LinearLayout parent, BigDecimal subtotal) {
        RelativeLayout totalContainer = new RelativeLayout(getActivity());

        TextView itemsTotal = new TextView(getActivity());
        itemsTotal.setText(CurrencyUtils.getCurrencyFormattedString(subtotal));
        itemsTotal.setTypeface(Typeface.DEFAULT_BOLD);
        itemsTotal.setLayoutParams(getLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT,
                NO_MARGIN, MARGIN_TOP, MARGIN_RIGHT, NO_MARGIN));

        totalContainer.addView(itemsTotal);
        parent.addView(totalContainer);
    }

    /**
     * position is a RelativeLayout rule such as ALIGN_PARENT_LEFT; it is added with no anchor
     * view. The width and height wrap the content.
     */
    private RelativeLayout.LayoutParams getLayoutParams(int position,
            int marginLeft, int marginTop, int marginRight, int marginBottom) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(position);
        layoutParams.setMargins(convertMargin(marginLeft), convertMargin(marginTop),
                convertMargin(marginRight), convertMargin(marginBottom));

        return layoutParams;
    }

    private int convertMargin(int margin) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // The cast truncates rather than rounds: 30 dp at density 0.75 gives 22.5, which becomes
        // 22 px.
        return (int) (margin * scale);
    }
}
