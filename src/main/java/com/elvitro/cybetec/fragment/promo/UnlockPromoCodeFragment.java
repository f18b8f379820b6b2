/*
 * Shows the signed-in user's profile header above a tab view whose first page lets the user type
 * and submit a promo code, while each later page shows one referral reward. onActivityCreated
 * fills the header, builds the tab view from an empty list so the entry page appears at once, then
 * fetches the rewards and rebuilds the tab view with the result. A submitted code is validated,
 * then applied by an asynchronous call behind a progress bar. On success a dialog is shown, and
 * tapping it rebuilds the tabs from the controller's referral list. Each rebuild inflates a fresh
 * entry page and rebinds the done button to it.
 */
package com.elvitro.cybetec.fragment.promo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.fragment.TOMessageDialogFragment;
import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.response.promo.ReferralResponse;
import com.elvitro.tabbedoutsdk.capi.response.promo.RewardHistoryResponse;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.elvitro.tabbedoutsdk.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class UnlockPromoCodeFragment extends BaseFragment {
    /**
     * Root view, passed to the progress bar show, hide and check calls, so the busy state is tied
     * to this view.
     */
    private View mFragmentView;
    /**
     * Floating done button from the fragment layout; its click listener is replaced each time an
     * entry page is built.
     */
    private View mDoneButton;
    /**
     * Entry field of the most recently built entry page; it is reassigned on every loadTabView
     * call.
     */
    private EditText mPromoCodeEditText;
    private TabView mTabView;
    /**
     * Header on the entry page, shown only when there is at least one reward; it is reassigned
     * with each new entry page.
     */
    private View mPromoCodeHistoryTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_unlock_promo_code, container, false);

        ViewUtils.hideKeyboardOnTouch(mFragmentView);
        mDoneButton = mFragmentView.findViewById(R.id.fab_button_done);

        mTabView = (TabView) mFragmentView.findViewById(R.id.tab_view);
        mTabView.setProfileHeaderGravity(Gravity.CENTER);
        mTabView.setProfileImageBorderColor(getResources().getColor(R.color.tosdk_cyan));

        return mFragmentView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        UserAccount userAccount = UserController.getInstance().getCurrentUser();

        mTabView.setProfileHeaderImage(UserController.getInstance().getProfilePhoto());
        mTabView.setProfileHeaderTitle(userAccount.getFullName());
        mTabView.setProfileHeaderSubtitle(DateUtils.getMemberSinceString(getActivity(), userAccount.getJoined()));

        // An empty list yields only the entry page, so the user can type a code while the rewards
        // are still loading.
        loadTabView(new ArrayList<Referral>());

        loadPromoCodes();
    }

    private void loadTabView(List<Referral> referralList) {
        // The rewards callback can arrive after the fragment is detached, and without a host
        // activity the inflater below is unavailable, so nothing is built then.
        if (isAdded()) {
            List<View> tabContentViews = new ArrayList<>();
            // This must run first because it assigns mPromoCodeHistoryTitle, which the next line
            // reads; the entry page is always the first tab, so two rewards give three tabs.
            tabContentViews.add(getAddPromoCodeView());

            mPromoCodeHistoryTitle.setVisibility(referralList.size() > 0 ? View.VISIBLE : View.GONE);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (Referral referral : referralList) {
                // Each reward gets its own inflated row showing the promotion's code, the title
                // and the prompt.
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.reward_item, null);
                TextView promoCodeView = (TextView) view.findViewById(R.id.promo_code);
                TextView promoTitleView = (TextView) view.findViewById(R.id.reward_text1);
                TextView promoPromptView = (TextView) view.findViewById(R.id.reward_text2);

                promoCodeView.setText(referral.getPromotion().getCode());
                promoTitleView.setText(referral.getTitle());
                promoPromptView.setText(referral.getPrompt());

                tabContentViews.add(view);
            }

            mTabView.setTabItems(tabContentViews);
        }
    }



    private View getAddPromoCodeView() {
        ViewGroup addPromoCodeView = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.reward_item_add, null);

        mPromoCodeHistoryTitle = addPromoCodeView.findViewById(R.id.promo_code_history);

        mPromoCodeEditText = (EditText) addPromoCodeView.findViewById(R.id.promo_code_edit_text);

        mPromoCodeEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Any character, spaces included, shows the button; trimming happens only on
                // submit.
                if (mPromoCodeEditText.getText().toString().length() == 0) {
                    mDoneButton.setVisibility(View.GONE);
                } else {
                    mDoneButton.setVisibility(View.VISIBLE);
                }
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before validation so a second tap cannot resubmit; it comes back only
                // when the text changes again.
                mDoneButton.setVisibility(View.GONE);

                // Trimmed before checking, so " SPRING " is validated as "SPRING".
                String promoCode = mPromoCodeEditText.getText().toString().trim();
                validateAndApplyPromoCode(promoCode);
            }
        });

        return addPromoCodeView;
    }

    private void validateAndApplyPromoCode(String promoCode) {
        if (PromoUtil.getInstance().isValidPromoCode(promoCode)) {
            // A showing progress bar means the rewards load or an earlier apply is still running,
            // so this submit is dropped without a message.
            if (!isProgressBarDisplayed(mFragmentView)) {
                applyPromoCode(promoCode);
            }
        } else if (isAdded()) {
            showBasicAlertDialog(getString(R.string.tosdk_error), getString(R.string.invalid_promo_code));
        }
    }

    private void applyPromoCode(String promoCode) {
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));
        PromoController.getInstance().applyPromoCode(promoCode, new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // Each callback checks isAdded because the request can outlive the fragment, and
                // the activity is needed for the dialogs.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);

                    Referral referral = ((ReferralResponse) taskResult.getResult()).getReferral();

                    // The tab rebuild waits until the user taps the dialog, and it reads the
                    // controller's referral list rather than the single referral in this response.
                    PromoMessageDialogFragment.showDialog(getActivity().getSupportFragmentManager(), referral, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTabView(PromoController.getInstance().getReferralList());
                        }
                    });
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                if (isAdded()) {
                    hideProgressBar(mFragmentView);

                    // PromoUtil turns the server's return message into the text that is shown.
                    String message = PromoUtil.getInstance().getPromoErrorMessage(getActivity(), taskResult.getReturnMessage());

                    TOMessageDialogFragment.showDialog(getActivity().getSupportFragmentManager(), null, message, null, null);
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                }
            }
        });
    }

    private void loadPromoCodes() {
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));
        PromoController.getInstance().getRewards(new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(mFragmentView);

                // The response results become the reward pages; the rebuild also creates a new
                // entry field, so any text typed into the previous one is not carried over.
                List<Referral> referralList = ((RewardHistoryResponse)taskResult.getResult()).getResults();
                loadTabView(referralList);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
            }
        });
    }
}
