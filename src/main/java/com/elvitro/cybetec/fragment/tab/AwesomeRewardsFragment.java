/*
 * Shows a tab's offers and three amounts, and lets the user apply a promo code that refreshes the
 * tab. `onCreateView` parses the tab from a JSON extra on the host activity's intent and binds the
 * views, then `onResume` fills the offer list and texts from that tab. The menu item opens a promo
 * dialog with request code 1, and an OK result for that code starts a tab details query. While the
 * query runs, back is disabled and a progress dialog is shown. Its listener ends in one of the
 * three finish methods, each of which closes the progress and re-enables back; success also
 * replaces the tab and rebuilds the screen.
 */
package com.elvitro.cybetec.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.activity.FullScreenTutorial;
import com.elvitro.cybetec.activity.promo.PromoCodeDialogFragment;
import com.elvitro.cybetec.activity.tab.AwesomeRewardsActivity;
import com.elvitro.cybetec.adapter.OffersAdapter;
import com.elvitro.cybetec.fragment.InjectedBaseFragment;
import com.elvitro.cybetec.fragment.payment.MessageDialogFragment;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.task.RewardsRefreshAsyncTaskListener;
import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.tab.QueryTabDetailsTask;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.elvitro.tabbedoutsdk.util.tab.TabCalculationUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class AwesomeRewardsFragment extends InjectedBaseFragment {
    

    /**
     * Passed to the promo dialog and matched in `onActivityResult`; only this code together with
     * `RESULT_OK` triggers a refresh.
     */
    private static final int PROMO_CODE_REQUEST_CODE = 1;


    /**
     * Shown as the tab amount when the tab has no balance.
     */
    private static final BigDecimal NO_AMOUNT = BigDecimal.ZERO;

    @Inject
    Picasso mPicasso;

    @InjectView(R.id.offers_list)
    ExpandableListView mOffersListView;
    @InjectView(R.id.your_tab_amount)
    TextView mYour_tab_amount;
    @InjectView(R.id.rewards_amount)
    TextView mRewardsAmount;
    @InjectView(R.id.new_total_amount)
    TextView mNewTotalAmount;

    private View mFragmentView;
    /**
     * Set in `onCreateView` and replaced after a successful refresh; every update method reads it,
     * which works because `onResume` runs after `onCreateView`.
     */
    private Tab mCurrentTab;

    /**
     * Created only in `showLoadingDialogFragment`; `finishLoadingAwesomeRewards` dereferences it,
     * so the finish methods depend on `updateTab` having run first.
     */
    private MessageDialogFragment mLoadingDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call `onCreateOptionsMenu` is not invoked and the promo menu item never
        // appears.
        setHasOptionsMenu(true);
        TOAnalytics.fireEvent("screen.rewards");
        TOAnalytics.setMilestone("screen_rewards");
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared before the tutorial starts, so the tutorial appears only on the
        // first start that sees the flag set.
        if (InternalState.shouldShowAwesomeRewardsTutorialWalkThrough(getActivity())) {
            Intent tutorialIntent = new Intent(getActivity(), FullScreenTutorial.class);
            tutorialIntent.putExtra("BACKGROUND_DRAWABLE", R.drawable.reward_features);
            InternalState.setShouldShowAwesomeRewardsTutorialWalkThrough(getActivity(), false);
            startActivity(tutorialIntent);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_awesome_rewards, container, false);

        final String tabJson = getActivity().getIntent().getStringExtra("com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE");

        mCurrentTab = new Gson().fromJson(tabJson, Tab.class);

        // Binding happens after inflation; the view fields stay null until this call.
        ButterKnife.inject(this, mFragmentView);

        return mFragmentView;
    }

    private void updateUI() {
        // A null offer array becomes an empty list, so the adapter always receives a list.
        final List<Offer> offers= Arrays.asList(mCurrentTab.getOffers() != null ? mCurrentTab.getOffers() : new Offer[0]);

        updateListView(offers);
        updateTexts();
    }

    /**
     * Example: if `getAmountForCurrentUser` returns 20.00 and the selected offer is 5.00, the tab
     * line shows 15.00, rewards shows 5.00 and the new total shows 20.00. With a null balance, tab
     * and total both show zero while rewards still shows the offer amount.
     */
    private void updateTexts() {
        BigDecimal currentAmount = NO_AMOUNT;
        BigDecimal redeemedOfferAmount = mCurrentTab.getSelectedOfferAmount();
        BigDecimal updatedAmount = new BigDecimal(0);

        if (mCurrentTab.getBalance() != null) {
            updatedAmount = TabCalculationUtils.getAmountForCurrentUser(mCurrentTab);
            currentAmount = updatedAmount.subtract(mCurrentTab.getSelectedOfferAmount());
        }

        mYour_tab_amount.setText(CurrencyUtils.getCurrencyFormattedString(currentAmount));
        mRewardsAmount.setText(CurrencyUtils.getCurrencyFormattedString(redeemedOfferAmount));
        mNewTotalAmount.setText(CurrencyUtils.getCurrencyFormattedString(updatedAmount));
    }

    private void updateListView(final List<Offer> offers) {
        OffersAdapter adapter = new OffersAdapter(getActivity(), offers, mPicasso);

        // The chained calls return an adapter, so the result is reassigned before it is set on the
        // list.
        adapter = adapter.withStepColors().withCheckMarks();

        mOffersListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_awesome_rewards, menu);
        configurePromoMenuItem(menu);;
    }

    private void configurePromoMenuItem(Menu menu) {
        final MenuItem rewardsMenuItem = menu.findItem(R.id.menu_reward);

        // Inside the anonymous listener `this` is the listener, so the fragment is captured here
        // for `newInstance`.
        final Fragment fragment = this;
        
        rewardsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                TOAnalytics.fireEvent("screen.rewards.offer_select");
                final PromoCodeDialogFragment promoCodeDialogFragment = PromoCodeDialogFragment.newInstance(mCurrentTab, fragment, PROMO_CODE_REQUEST_CODE);
                promoCodeDialogFragment.showIfNotAlreadyShown(getFragmentManager(), "PROMO_CODE_DIALOG");
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROMO_CODE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateTab();
        }
    }

    private void updateTab() {
        // Back stays disabled until one of the finish methods runs.
        setBackButtonEnabled(false);
        showLoadingDialogFragment();
        // The tab's key, as a string, selects which tab the query fetches.
        final QueryTabDetailsTask mQueryTabDetailsTask = new QueryTabDetailsTask(mCurrentTab.getKey().toString(), getRewardsRefreshAsyncTaskListener(this));
        mQueryTabDetailsTask.execute();
    }

    /**
     * Being protected, this can be overridden to supply a different listener for the refresh task.
     */
    protected SdkAsyncTaskListener getRewardsRefreshAsyncTaskListener(final AwesomeRewardsFragment fragment) {
        return new RewardsRefreshAsyncTaskListener(fragment);
    }

    /**
     * The offer list and the amount texts are rebuilt here from the new tab.
     */
    public void finishSuccessfulRewardsRefresh(final TaskResult taskResult) {
        // The progress dialog is closed and back re-enabled before the new tab is applied.
        finishLoadingAwesomeRewards();

        // The result is cast to `TabDetailsResponse`, so a successful task must carry that type.
        mCurrentTab = ((TabDetailsResponse)taskResult.getResult()).getTab();
        updateListView(Arrays.asList(mCurrentTab.getOffers() != null ? mCurrentTab.getOffers() : new Offer[0]));
        updateTexts();
    }

    public void finishFailedRewardsRefresh(final TaskResult taskResult) {
        finishLoadingAwesomeRewards();
        // Only the error dialog is shown; `mCurrentTab` and the screen keep their previous values.
        ErrorUtils.showErrorDialog(getActivity(), taskResult, false, "");
    }

    public void finishCancelledRewardsRefresh(final TaskResult taskResult) {
        // A cancelled refresh only closes the progress dialog and re-enables back.
        finishLoadingAwesomeRewards();
    }

    @Override
    protected void inject(final ActivityComponent component) {
        component.inject(this);
    }

    /**
     * The cast requires the host activity to be an `AwesomeRewardsActivity`.
     */
    private void setBackButtonEnabled(final boolean enabled) {
        ((AwesomeRewardsActivity) getActivity()).setBackButtonEnabled(enabled);
    }

    private void finishLoadingAwesomeRewards() {
        setBackButtonEnabled(true);
        mLoadingDialogFragment.hideProgress();
    }

    private void showLoadingDialogFragment() {
        mLoadingDialogFragment = MessageDialogFragment.newInstance(getFragmentManager());

        // With cancelling off, the progress dialog closes only through `hideProgress` in
        // `finishLoadingAwesomeRewards`.
        mLoadingDialogFragment.init()
                .canCancel(false)
                .showProgress();
    }
}
