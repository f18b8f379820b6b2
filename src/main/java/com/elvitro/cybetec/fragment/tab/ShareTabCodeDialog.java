/*
 * Shows a dialog with the tab code, the party members, an optional banner image and optional SMS
 * and email share buttons, all built from values that newInstance packs into an arguments Bundle.
 * onCreateView unpacks those values and wires each part of the layout. The banner step sets a flag
 * that onResume reads later to size the window. A share tap shows a progress overlay while
 * PromoController fetches the shared content. The content then goes to ActionUtils as an SMS or
 * email, or a failure shows an error dialog whose listener finishes the host activity.
 */
package com.elvitro.cybetec.fragment.tab;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.TOMessageDialogFragment;
import com.elvitro.cybetec.util.SocialNetworksUtils;
import com.elvitro.cybetec.view.PartyMemberView;
import com.elvitro.cybetec.view.PartyMembersDataObtainer;
import com.elvitro.cybetec.view.PartyMembersScrollView;
import com.elvitro.tabbedoutsdk.adapter.AnimatorAdapter;
import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.capi.models.tabs.PartyMember;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareTabCodeDialog extends BaseDialogFragment {
    /**
     * Keys under which the staging methods store values and onCreateView reads them back, so each
     * key must match on both sides.
     */
    private static final String PARTY_MEMBERS_PHOTOS_URL = "PARTY_MEMBERS_PHOTOS_URL"; //$NON-NLS$
    private static final String PARTY_MEMBERS_NAMES = "PARTY_MEMBERS_NAMES"; //$NON-NLS$
    private static final String TAB_CODE = "TAB_CODE"; //$NON-NLS$
    private static final String TAB_ASSETS = "TAB_ASSETS"; //$NON-NLS$
    private static final String SHARE_TAB_BANNER = "SHARE_TAB_BANNER";

    public static String SHARE_TAB_CODE_DIALOG_TAG = "SHARE_TAB_CODE_DIALOG_TAG";

    private static final float HIDE_PROGRESS_BAR_VALUE = 0;

    private static final float SHOW_PROGRESS_BAR_VALUE = 1;

private static final int BACKGROUND_COLOR = Color.TRANSPARENT;
private static final int DIALOG_THEME = 0;

    /**
     * Set by createBrandPresenceView during onCreateView and read by getDialogHeight in onResume,
     * which runs later, to make room for the banner.
     */
    private boolean mHasBranAmbassadorBanner;
    private View mFragmentView;
    private ImageView mBrandPresenceBanner;

    /**
     * Staging Bundle filled by the with methods; it reaches the fragment only when build() passes
     * it to setArguments.
     */
    private Bundle arguments = new Bundle();

    @Override
    protected int getDialogTheme() {
        return DIALOG_THEME;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing runs on every resume, after onCreateView has set the banner flag that
        // getDialogHeight depends on.
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }

    private int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.share_tab_cod_dialog_width);
    }

    private int getDialogHeight() {
        // For example, a 400 px base height plus an 80 px banner gives 480 px; without a banner it
        // stays 400 px.
        int height = getResources().getDimensionPixelSize(R.dimen.share_tab_cod_dialog_height);
        if (mHasBranAmbassadorBanner) {
            height = height + getResources().getDimensionPixelSize(R.dimen.share_tab_banner_height);
        }
        return height;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
        mFragmentView = inflater.inflate(R.layout.share_tab_code_layout, container, false);

        // Read from getArguments() rather than the arguments field, because when the system
        // recreates the fragment only the restored argument Bundle holds these values, and the new
        // instance's field is empty.
        List<String> partyMemberPhotosUrl = getArguments().getStringArrayList(PARTY_MEMBERS_PHOTOS_URL);
        List<String> partyMemberNames = getArguments().getStringArrayList(PARTY_MEMBERS_NAMES);
        String tabCode = getArguments().getString(TAB_CODE);
        Asset[] assets = (Asset[]) getArguments().getSerializable(TAB_ASSETS);
        String shareTabBanner = getArguments().getString(SHARE_TAB_BANNER);

        createPartyMembersScrollView(mFragmentView, partyMemberPhotosUrl, partyMemberNames);
        // Must run before onResume sizes the window, since it decides mHasBranAmbassadorBanner; it
        // uses mFragmentView, so it also has to follow the inflate above.
        createBrandPresenceView(shareTabBanner);
        createTabCodeTextView(mFragmentView, tabCode);
        createShareButtons(assets);
        createDoneButton(mFragmentView);

        // Fired each time the view is created, so a recreated dialog reports the screen again.
        TOAnalytics.fireEvent("screen.share_tab");

        return mFragmentView;
    }


    private void createBrandPresenceView(String shareTabBanner) {
        mBrandPresenceBanner = (ImageView) mFragmentView.findViewById(R.id.brand_presence_view);
        // An empty string means no banner: the flag stays false and the image view keeps the
        // visibility set in the layout. Otherwise Picasso loads the URL asynchronously and shows
        // the placeholder until the image arrives.
        if (!shareTabBanner.isEmpty()) {
            mHasBranAmbassadorBanner = true;
            Picasso.with(getActivity())
                    .load(shareTabBanner)
                    .placeholder(R.drawable.d_cybetec)
                    .into(mBrandPresenceBanner);
                    mBrandPresenceBanner.setVisibility(View.VISIBLE);
        } else {
            mHasBranAmbassadorBanner = false;
        }
    }

    private void createShareButtons(Asset[] assets) {
        // A button is wired only when an asset with its slug exists; if the slug is missing, that
        // button gets no click listener.
        final Asset smsAsset = getAsset(assets, "sms");
        final Asset emailAsset = getAsset(assets, "email");
        if (smsAsset != null) {
            createShareSmsButton(mFragmentView, smsAsset);
        }
        if (emailAsset != null) {
            createShareEmailButton(mFragmentView, emailAsset);
        }
    }

    /**
     * Linear search that returns the first asset whose slug matches, so the earlier entry wins
     * when slugs repeat; returns null when none match.
     */
    private Asset getAsset(Asset[] assets, String slug) {
        for (final Asset asset: assets) {
            if (asset.getSlug().equals(slug)) {
                return asset;
            }
        }
        return null;
    }

    /**
     * The id names the share channel chosen by the tapped button and is carried through the async
     * callback to shareContent. The overlay shown here is hidden by the success or the failure
     * path; onCancelled does nothing.
     */
    private void loadSharedContent(final int id, Asset asset) {
        showProgressBar();
        PromoController controller = PromoController.getInstance();
        controller.getSharedContent(asset, new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult result) {
                    hideProgressAndShareContent(result, id);
            }

            @Override
            public void onFailure(TaskResult result) {
                showReferralError();
            }

            @Override
            public void onCancelled(TaskResult result) {
            }
        });
    }

    /**
     * The overlay is hidden even when the fragment is detached. The message dialog is built only
     * while the fragment is added, because it needs getActivity() for the string and the fragment
     * manager.
     */
    private void showReferralError() {
        final String errorMessage;

        hideProgressBar();
        if (this.isAdded()) {
            errorMessage = this.getActivity().getString(R.string.referral_error);

            TOMessageDialogFragment.showDialog(this.getActivity().getSupportFragmentManager(),
                    null,
                    errorMessage,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShareTabCodeDialog.this.getActivity().finish();
                        }
                    });
        }
    }

    /**
     * Runs from the async success callback; isAdded skips sharing if the dialog was dismissed
     * while the request ran. The result is cast to SharedContent, so the controller must return
     * that type for this request.
     */
    public void hideProgressAndShareContent(TaskResult result, int id) {
        hideProgressBar();
        if (this.isAdded()) {
            shareContent(id, (SharedContent) result.getResult());
        }
    }

    /**
     * SMS sends only the message; email passes a null recipient along with the subject and
     * message. Any id other than the two handled ones does nothing.
     */
    private void shareContent(int id, SharedContent sharedContent) {
        switch (id) {
            case R.id.sms:
                ActionUtils.sendSMSMessage(new WeakReference<Fragment>(this), sharedContent.getMessage());
                break;
            case R.id.email:
                ActionUtils.sendEmail(new WeakReference<Fragment>(this), null, sharedContent.getSubject(), sharedContent.getMessage());
                break;
        }
    }

    /**
     * Rebuilds each member's view data from the two string lists and adds it to the scroll view in
     * the layout.
     */
    private void createPartyMembersScrollView(View view, List<String> partyMemberPhotosUrl, List<String> partyMemberNames) {
        List<PartyMemberView.PartyMemberViewData> partyMembersData = PartyMembersDataObtainer.getPartyMembersDataList(partyMemberPhotosUrl, partyMemberNames);
        PartyMembersScrollView partyMembersScrollView =
                (PartyMembersScrollView) view.findViewById(R.id.party_members_scroll_view);

        partyMembersScrollView.addPartyMembers(partyMembersData);
    }

    private void createTabCodeTextView(View view, String tabCode) {
        TextView tabCodeTextView = (TextView) view.findViewById(R.id.tab_code);
        tabCodeTextView.setText(tabCode);
    }

    private void createShareSmsButton(View view, final Asset asset) {
        Button shareSmsButton = (Button) view.findViewById(R.id.share_sms_icon);

        shareSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // R.id.sms only selects the SMS branch in shareContent; it is not the id of the
                // tapped button.
                loadSharedContent(R.id.sms, asset);
            }
        });
    }

    private void createShareEmailButton(View view, final Asset asset) {
        Button shareEmailButton = (Button) view.findViewById(R.id.share_email_icon);

        shareEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // R.id.email selects the email branch in shareContent.
                loadSharedContent(R.id.email, asset);
            }
        });
    }

    private void createDoneButton(View view) {
        Button doneButton = (Button) view.findViewById(R.id.share_tab_code_done_button);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Turns the party into photo URL and name string lists, which a Bundle can hold, and stages
     * them with the tab code and assets; the fragment receives none of this until build() runs.
     */
    private static ShareTabCodeDialog getBaseInstance(Context context, List<PartyMember> party, String tabCode,
                                              Asset[] assets) {
        PartyMembersDataObtainer dataObtainer = new PartyMembersDataObtainer(context, party);
        ArrayList<String> partyMemberPhotosUrl = dataObtainer.getPartyMembersPhotosUrl();
        ArrayList<String> partyMemberNames = dataObtainer.getPartyMembersNames();

        ShareTabCodeDialog dialog = new ShareTabCodeDialog().withPartyMembersPhotosUrl(partyMemberPhotosUrl)
                .withPartyMemberNames(partyMemberNames)
                .withTabCode(tabCode).withAssets(assets);

        return dialog;
    }

    public static ShareTabCodeDialog newInstance(Context context, List<PartyMember> party, String tabCode,
                                               Asset[] assets, String brandAmbassadorBanner) {
        // The banner is staged last, and build() then attaches the Bundle; without that step
        // getArguments() would return null in onCreateView.
        ShareTabCodeDialog dialog = getBaseInstance(context, party, tabCode, assets).withShareTabBanner(brandAmbassadorBanner);

        dialog.build();
        return dialog;
    }

    /**
     * The layout is made visible before alpha fades up to 1, because a fade on a GONE view would
     * not show. It looks up views in mFragmentView, so it must be called after onCreateView.
     */
    public void showProgressBar() {
        final View progressLayout =
                mFragmentView.findViewById(R.id.progress_indicator);
        final TextView progressText = (TextView) mFragmentView.findViewById(R.id.progress_indicator_text);

        progressText.setText(getString(R.string.just_a_moment));

        progressLayout.setVisibility(View.VISIBLE);
        // The view's animator is shared between calls, so setListener replaces any listener left
        // on it, such as the one hideProgressBar set.
        progressLayout.animate().alpha(SHOW_PROGRESS_BAR_VALUE).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Fades alpha to 0 and only then sets GONE, so the overlay stops taking layout space and
     * touches once the fade ends.
     */
    protected void hideProgressBar() {
        final View progressLayout =
                mFragmentView.findViewById(R.id.progress_indicator);

        progressLayout.animate().alpha(HIDE_PROGRESS_BAR_VALUE).setListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Staging methods write into the arguments field and return this for chaining; they take
     * effect only once build() hands the Bundle over.
     */
    private ShareTabCodeDialog withShareTabBanner(String brandAmbassadorBanner) {
        arguments.putString(SHARE_TAB_BANNER, brandAmbassadorBanner);
        return this;
    }

    private ShareTabCodeDialog withAssets(Asset[] assets) {
        arguments.putSerializable(TAB_ASSETS, assets);
        return this;
    }

    public ShareTabCodeDialog withPartyMembersPhotosUrl(ArrayList<String> partyMemberPhotosUrl) {
        arguments.putStringArrayList(PARTY_MEMBERS_PHOTOS_URL, partyMemberPhotosUrl);
        return this;
    }

    public ShareTabCodeDialog withPartyMemberNames(ArrayList<String> partyMemberNames) {
        arguments.putStringArrayList(PARTY_MEMBERS_NAMES, partyMemberNames);
        return this;
    }

    public ShareTabCodeDialog withTabCode(String tabCode) {
        arguments.putString(TAB_CODE, tabCode);
        return this;
    }

    /**
     * Attaches the staged Bundle as the fragment's arguments; call it before the fragment is added
     * to a manager.
     */
    private ShareTabCodeDialog build() {
        setArguments(arguments);
        return this;
    }

    /**
     * Null until onCreateView has run; the view may still be hidden when no banner was supplied.
     */
    public ImageView getBrandPresenceBanner() {
        return mBrandPresenceBanner;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SocialNetworksUtils.onActivityResult(requestCode, resultCode, data);
        ActionUtils.onActivityResult(requestCode, resultCode, data);
    }

}
