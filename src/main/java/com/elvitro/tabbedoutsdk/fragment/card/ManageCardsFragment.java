/*
 * Shows the current user's saved payment sources in a list inside a TabView with a profile header,
 * plus a floating add button that opens the add card screen through the host's
 * SdkNavigationCallbacks. onCreateView builds the views, onActivityCreated reads the
 * create-account and during-payment flags from the launching intent and wires the buttons, and
 * updateUI refills the list from Storage both then and on every onResume. When either flag is set
 * a done button also appears, which finishes the activity with RESULT_OK. Showing the progress
 * indicator fades and disables both buttons; hiding it restores them.
 */
package com.elvitro.tabbedoutsdk.fragment.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.adapter.CardsAdapter;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.fragment.SdkBaseFragment;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.elvitro.tabbedoutsdk.view.TabView;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.List;

/**
 * This fragment displays the payment methods saved to the user's profile
 * and lets the user open the screen for adding a new payment method.
 */

public class ManageCardsFragment extends SdkBaseFragment {

    // UI Elements
    private ListView mListView;
    /**
     * Root view from onCreateView; onActivityCreated looks up the buttons in it, so it must be
     * inflated first.
     */
    private View mFragmentView;
    private View mAddButton;
    /**
     * Stays null unless the create-account or during-payment flag is set; hideView and showView
     * skip null.
     */
    private View mDoneButton;

    /**
     * Set from the launching intent's extras in onActivityCreated, false when an extra is absent;
     * mIsCreateAccount is also passed to navigateToAddCard.
     */
    private boolean mIsCreateAccount;
    private boolean mIsDuringPayment;
    private boolean mChangeGoogleWalletInAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mFragmentView = inflater.inflate(R.layout.fragment_manage_cards, container, false);

        DisplayUtils.setActionBarTitle((ActionBarActivity) getActivity(),
                getString(R.string.manage_cards));

        TabView mTabView = (TabView) mFragmentView.findViewById(R.id.tab_view);
        // The last name is appended after a space only when it is non-empty: first name Sam with
        // last name Lee gives "Sam Lee", with an empty last name just "Sam".
        mTabView.setProfileHeaderTitle(UserController
                .getInstance()
                .getCurrentUser()
                .getFirstName()
                + (TextUtils.isEmpty(UserController.getInstance().getCurrentUser().getLastName()) ? "" : " "
                + UserController.getInstance().getCurrentUser().getLastName()));

        mTabView.setProfileHeaderSubtitle(getResources().getString(R.string.tosdk_welcome));
        mTabView.setProfileHeaderGravity(Gravity.CENTER);
        mTabView.setProfileHeaderImage(UserController.getInstance().getProfilePhoto());
        mTabView.setProfileImageBorderColor(getResources().getColor(R.color.tosdk_cyan));

        mListView = new ListView(getActivity());
        LinearLayout listHeader = (LinearLayout) inflater.inflate(R.layout.card_list_header, container, false);
        ImageView listHeaderImageView = (ImageView) listHeader.findViewById(R.id.img_card);
        TextView listHeaderTextView = (TextView) listHeader.findViewById(R.id.txt_title);
        listHeaderImageView.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_action_credit_card));
        listHeaderTextView.setText(getString(R.string.payment_methods));
        // The header row is added before any adapter is set (updateUI sets it later), which older
        // ListView versions require; it also shifts item positions by one.
        mListView.addHeaderView(listHeader);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.tosdk_transparent)));
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.tosdk_list_divider_height));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setScrollContainer(false);
        // 15dp side padding and 5dp bottom padding with clipToPadding off let rows scroll into the
        // padded area.
        mListView.setPadding(
                DeviceUtils.convertDpToPixelInt(15, getActivity()),
                0,
                DeviceUtils.convertDpToPixelInt(15, getActivity()),
                DeviceUtils.convertDpToPixelInt(5, getActivity()));
        mListView.setClipToPadding(false);
        mListView.setClipChildren(false);
        mListView.setVerticalFadingEdgeEnabled(true);
        mListView.setDrawSelectorOnTop(true);
        FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listViewParams.setMargins(
                DeviceUtils.convertDpToPixelInt(15, getActivity()),
                DeviceUtils.convertDpToPixelInt(10, getActivity()),
                DeviceUtils.convertDpToPixelInt(15, getActivity()),
                DeviceUtils.convertDpToPixelInt(10, getActivity()));
        mListView.setLayoutParams(listViewParams);

        mTabView.setTabItems(mListView);

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The fragment instance, and so its flags, survives configuration changes, while its views
        // are still rebuilt through onCreateView.
        setRetainInstance(true);

        if (getActivity().getIntent() != null) {
            mIsCreateAccount = getActivity().getIntent().getBooleanExtra(
                    "com.elvitro.cybetec.intent.EXTRA_CREATE_ACCOUNT",
                    false);
            mIsDuringPayment = getActivity().getIntent().getBooleanExtra(
                    "com.elvitro.cybetec.intent.EXTRA_IS_DURING_PAYMENT_PROCESS",
                    false);
        }

        mAddButton = mFragmentView.findViewById(R.id.fab_button_add);
        mAddButton.setVisibility(View.VISIBLE);
        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getSdkNavigationCallbacks is dereferenced directly, so the host activity must
                // implement SdkNavigationCallbacks.
                getSdkNavigationCallbacks()
                        .navigateToAddCard(mIsCreateAccount);
            }
        });

        if (mIsCreateAccount || mIsDuringPayment) {
            mDoneButton = mFragmentView.findViewById(R.id.fab_button_done);
            mDoneButton.setVisibility(View.VISIBLE);
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }
            });

            // In the two-button layout the add button, a fab_size square anchored bottom right, is
            // moved 96dp in from the right edge and 20dp up from the bottom.
            FrameLayout.LayoutParams addButtonParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.fab_size),
                    getResources().getDimensionPixelOffset(R.dimen.fab_size), Gravity.BOTTOM | Gravity.RIGHT);
            addButtonParams.setMargins(0, 0, DeviceUtils.convertDpToPixelInt(96, getActivity()), DeviceUtils.convertDpToPixelInt(20, getActivity()));
            mAddButton.setLayoutParams(addButtonParams);
        }

        // onResume follows and refills the list again; refilling there is what shows a card added
        // on the add card screen when this fragment resumes.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // update data
        updateUI();

    }

    /**
     * Results are not read here; the list refresh in onResume covers returns from other screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds a new CardsAdapter from every stored payment source each time; a null list from
     * Storage or a detached fragment leaves the current adapter in place.
     */
    private void updateUI() {
        List<PaymentSource> paymentSourceList = Storage.sharedStorage().getAllPaymentSources();
        if (null != paymentSourceList) {
            // display all payment sources in a listview
            final List<PaymentSource> sourceList = paymentSourceList;

            if (getActivity() != null) {
                CardsAdapter mCardsAdapter = new CardsAdapter(getActivity(), sourceList);
                mListView.setAdapter(mCardsAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Header rows come first; a position past the last
                        // payment source opens the add card screen
                        int i = position - mListView.getHeaderViewsCount();
                        int listSize = sourceList.size();

                        // With one header and three sources, the header gives i = -1 and positions
                        // 1 to 3 give i 0 to 2, none of which does anything; only i of 3 or more
                        // opens the add card screen.
                        if (i >= listSize) {
                            getSdkNavigationCallbacks().navigateToAddCard(mIsCreateAccount);
                        }
                    }
                });
            }
        }
    }

    public boolean isDuringPaymentProcess() {
        return mIsDuringPayment;
    }

    @Override
    public void showProgressBar(View parentView, String title) {
        super.showProgressBar(parentView, title);
        // Both buttons fade out and are disabled while the indicator shows; mDoneButton may be
        // null here.
        hideView(mAddButton);
        hideView(mDoneButton);
    }

    @Override
    public void hideProgressBar(View parentView) {
        super.hideProgressBar(parentView);

        // showView skips a null done button and any button that is not VISIBLE.
        showView(mAddButton);
        showView(mDoneButton);
    }

}
