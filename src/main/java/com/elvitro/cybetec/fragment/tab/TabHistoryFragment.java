/*
 * Shows the signed-in user's profile header and a growing list of closed tabs. Each successful
 * page request stores the next-page URL and then appends rows to mTabItems, which is handed to
 * TabView in full each time. The more button asks for the page at the stored URL, and its
 * visibility follows whether that URL is null. Clicking a row serializes its Tab with Gson and
 * navigates to the tab screen.
 */
package com.elvitro.cybetec.fragment.tab;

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
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabCalculationUtils;
import com.elvitro.tabbedoutsdk.view.TabView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's profile header and their closed tabs, loaded a page at a time from
 * UserController. A tab opens itemised in YourTabActivity's history mode.
 */
public class TabHistoryFragment extends BaseFragment {

    private View mFragmentView;
    private TabView mTabView;
    /**
     * Rows from every page loaded so far accumulate here, so each call to setTabItems passes the
     * whole list in load order.
     */
    private ArrayList<View> mTabItems = new ArrayList<>();
    private View mMoreTabsButton;
    /**
     * The URL of the next page, or null when there is none. It is set only by a successful
     * response, so a failed or cancelled request leaves it as it was.
     */
    private String mNextUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_tab_history, container, false);
        mTabView = (TabView) mFragmentView.findViewById(R.id.tab_view);
        mTabView.setProfileHeaderGravity(Gravity.CENTER);
        mTabView.setProfileImageBorderColor(getResources().getColor(R.color.tosdk_cyan));
        mMoreTabsButton = mFragmentView.findViewById(R.id.more_tabs_button);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // With retaining on, field values survive a configuration change, but this method runs
        // again and rebuilds the list from the first page.
        setRetainInstance(true);
        // The user account is dereferenced at once, so a current user must exist when this screen
        // opens.
        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        mTabView.setProfileHeaderImage(UserController.getInstance().getProfilePhoto());
        mTabView.setProfileHeaderTitle(userAccount.getFullName());
        mTabView.setProfileHeaderSubtitle(DateUtils.getMemberSinceString(getActivity(), userAccount.getJoined()));

        mMoreTabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the button always requests the most recently
                // stored next page.
                loadTabHistory(mNextUrl);
            }
        });

        // Starting with a fresh list and an empty page clears rows left over from a previous run
        // before the first page arrives.
        mTabItems = new ArrayList<>();
        loadTabView(new ArrayList<Tab>());
        loadTabHistory(null);
    }

    /**
     * Adds a row per tab to the tab view; the more button shows while there is a next page.
     */
    private void loadTabView(List<Tab> tabList) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (final Tab tab : tabList) {
            // Each row is inflated without a parent and handed to TabView through mTabItems.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tab_history_item, null);

            ((TextView) view.findViewById(R.id.venue_name)).setText(tab.getVenue().getName());
            ((TextView) view.findViewById(R.id.date_time)).setText(DateUtils.getFormattedDate(tab.getClosed(), "MM/dd/yyyy h:mm a"));
            ((TextView) view.findViewById(R.id.total_paid)).setText(
                    CurrencyUtils.getCurrencyFormattedString(TabCalculationUtils.getAmountPaidForCurrentUser(tab)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Tab is sent as JSON, and the second argument true selects the history
                    // mode named in the class comment.
                    getNavigationCallbacks().navigateToYourTab(new Gson().toJson(tab), true);
                }
            });

            mTabItems.add(view);
        }

        // This depends on mNextUrl being updated before the call, which onSuccess does just above
        // its call to loadTabView.
        mMoreTabsButton.setVisibility(mNextUrl != null ? View.VISIBLE : View.GONE);
        mTabView.setTabItems(mTabItems);
    }

    /**
     * Load a page of closed tabs (the first one when nextUrl is null) and add it to the tab view
     */
    private void loadTabHistory(String nextUrl) {
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // Callbacks can arrive after the fragment is detached, when the views and activity
                // are gone, so they are ignored then.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    TabHistoryResponse response = (TabHistoryResponse) taskResult.getResult();
                    // A missing next link turns into null here, which hides the more button on the
                    // following loadTabView.
                    mNextUrl = response.getNext() != null ? response.getNext().toString() : null;
                    loadTabView(response.getResults());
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
                // A failure only hides the progress bar. The rows and mNextUrl are unchanged, so
                // the user can retry with the more button if it is showing.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                }
            }
        };
        // A null URL selects the first-page request, and any other value requests that exact page.
        if (nextUrl == null) {
            UserController.getInstance().getTabHistory(listener);
        } else {
            UserController.getInstance().getTabHistory(listener, nextUrl);
        }
    }
}
