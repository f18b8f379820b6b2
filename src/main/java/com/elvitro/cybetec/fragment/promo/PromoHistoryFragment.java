/*
 * Shows the current user's profile header and their cash-reward promotions inside a TabView, plus
 * a cash-out button. onCreateView gets a metrics client from a new dependency graph and finds the
 * views. onActivityCreated fills in the header, sets the cash-out button to open a message dialog
 * whose listener records a metric, draws an empty list, and then asks for the promotions
 * asynchronously. On success the list is rebuilt from the response. On cancel or failure only the
 * progress bar is hidden.
 */
package com.elvitro.cybetec.fragment.promo;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.fragment.TOMessageDialogFragment;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.capi.response.promo.PromotionHistoryResponse;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DaggerGraph;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.Graph;
import com.elvitro.tabbedoutsdk.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class PromoHistoryFragment extends BaseFragment {

    private View mFragmentView;
    private TabView mTabView;
    private ArrayList<View> mTabItems;
    private View mCashMeOutButton;
    /**
     * Set in onCreateView from a fresh DaggerGraph and used only by the cash-out dialog's
     * listener.
     */
    protected MetricsClient metricsDeviceLogClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Graph graph = DaggerGraph.create();
        metricsDeviceLogClient = graph.getMetricsClient();
        mFragmentView = inflater.inflate(R.layout.fragment_promo_history, container, false);
        mTabView = (TabView) mFragmentView.findViewById(R.id.tab_view);
        mTabView.setProfileHeaderGravity(Gravity.CENTER);
        mTabView.setProfileImageBorderColor(getResources().getColor(R.color.tosdk_cyan));
        mCashMeOutButton = mFragmentView.findViewById(R.id.cash_me_out_button);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance){
        super.onActivityCreated(savedInstance);
        // Keeps this fragment instance across configuration changes of its activity.
        setRetainInstance(true);
        // Assumes a user is signed in; the returned account is used directly for the name and join
        // date.
        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        mTabView.setProfileHeaderImage(UserController.getInstance().getProfilePhoto());
        mTabView.setProfileHeaderTitle(userAccount.getFullName());
        mTabView.setProfileHeaderSubtitle(DateUtils.getMemberSinceString(getActivity(), userAccount.getJoined()));

        mCashMeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button only opens the message dialog; the CASHMEOUT metric is
                // tracked from the listener given to that dialog, not from this tap.
                TOMessageDialogFragment.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.cash_me_out), getString(R.string.cash_me_out_message), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        metricsDeviceLogClient.track(MetricsUrl.CASHMEOUT.getMetric());
                    }
                });
            }
        });

        // An empty list gives the TabView a set of items before the request returns, and it leaves
        // the cash-out button as the layout set it.
        loadTabView(new ArrayList<Promotion>());
        loadPromoCodes();
    }

    /**
     * Populate TabView Promo items and show Cash Me Out button if necessary
     */
    private void loadTabView(List<Promotion> promotionList) {
        // A new list on every call means the response replaces the earlier items instead of adding
        // to them.
        mTabItems = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (Promotion promotion : promotionList) {
            // Only promotions whose campaign is a cash reward get a row; all others are skipped.
            if (promotion.getCampaign().isCashRewardCampaign()) {
                // Each row is inflated without a parent and collected in mTabItems, which is then
                // handed to the TabView.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.promo_item, null);

                TextView promoCode = (TextView) view.findViewById(R.id.promo_code);
                TextView unlockedView = (TextView) view.findViewById(R.id.unlocked);
                TextView closedTabsView = (TextView) view.findViewById(R.id.closed_tabs);
                TextView promoDescriptionView = (TextView) view.findViewById(R.id.promo_text1);
                TextView promoNameView = (TextView) view.findViewById(R.id.promo_text2);

                promoCode.setText(promotion.getCode());
                unlockedView.setText(promotion.getUnlockCount());
                closedTabsView.setText(promotion.getAwardCount());
                promoDescriptionView.setText(promotion.getCampaign().getDescription());
                promoNameView.setText(promotion.getCampaign().getName());

                mTabItems.add(view);
            }
        }

        // The button appears when any promotion came back, even if none of them is a cash reward.
        // For example, two non-cash promotions give no rows but a visible button. Nothing here
        // hides it again.
        if (promotionList.size() > 0) {
            mCashMeOutButton.setVisibility(View.VISIBLE);
        }

        mTabView.setTabItems(mTabItems);
    }

    /**
     * Load promotions and populate the tab view
     */
    private void loadPromoCodes() {
        // The progress bar shown here is hidden in each of the three callbacks below.
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));

        PromoController.getInstance().getPromotions(new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // The callback can arrive after the fragment is detached; the isAdded check skips
                // the UI work, including getActivity in loadTabView, in that case.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    // The task result is cast to PromotionHistoryResponse, and its results list
                    // replaces the rows.
                    List<Promotion> promotionList = ((PromotionHistoryResponse)taskResult.getResult()).getResults();
                    loadTabView(promotionList);
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                // On failure the empty list drawn earlier stays, and no error message is shown.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                }
            }
        });
    }
}
