package com.elvitro.cybetec.fragment.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.fragment.TOMessageDialogFragment;
import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ImageUtils;

import java.io.File;

/**
 * Shows the user's refer-a-friend promotion and its code, loaded asynchronously from
 * PromoController, and shares the promotion's content through the system share sheet.
 */
public class ReferFriendFragment extends BaseFragment {

    /**
     * Slug of the promotion asset whose content is shared.
     */
    private static final String SHARE_ASSET_SLUG = "share";

    private View mFragmentView;
    private TextView mCampaignNameView;
    private TextView mCampaignDescriptionView;
    private TextView mReferralCodeView;
    private View mShareButton;
    private Promotion mPromotion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_refer_friend, container, false);
        mCampaignNameView = (TextView) mFragmentView.findViewById(R.id.campaign_name);
        mCampaignDescriptionView = (TextView) mFragmentView.findViewById(R.id.campaign_description);
        mReferralCodeView = (TextView) mFragmentView.findViewById(R.id.referral_code);
        mShareButton = mFragmentView.findViewById(R.id.share_button);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // The share button shows only once the promotion has loaded, since its asset names what
        // is shared.
        mShareButton.setVisibility(View.GONE);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSharedContent();
            }
        });

        loadMyPromotion();
    }

    /**
     * Load the user's referral promotion and show its campaign and code
     */
    private void loadMyPromotion() {
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));

        PromoController.getInstance().getMyPromotion(new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // The callback can arrive after the fragment is detached.
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    mPromotion = (Promotion) taskResult.getResult();
                    mCampaignNameView.setText(mPromotion.getCampaign().getName());
                    mCampaignDescriptionView.setText(mPromotion.getCampaign().getDescription());
                    mReferralCodeView.setText(mPromotion.getCode());
                    mShareButton.setVisibility(View.VISIBLE);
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
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    showReferralError();
                }
            }
        });
    }

    /**
     * Load the content of the promotion's share asset, then open the share sheet with it
     */
    private void loadSharedContent() {
        showProgressBar(mFragmentView, getString(R.string.just_a_moment));

        PromoController.getInstance().getSharedContent(mPromotion.getAsset(SHARE_ASSET_SLUG), new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    shareContent((SharedContent) taskResult.getResult());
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
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                    showReferralError();
                }
            }
        });
    }

    /**
     * The message goes as the text and the subject as the subject. The image the shared content
     * request saved is attached when the file is there; otherwise only the text is shared.
     */
    private void shareContent(SharedContent sharedContent) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, sharedContent.getSubject());
        share.putExtra(Intent.EXTRA_TEXT, sharedContent.getMessage());

        File media = new File(ImageUtils.SHARE_IMAGE_FILE_NAME);
        if (media.exists()) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
        } else {
            share.setType("text/plain");
        }

        startActivity(Intent.createChooser(share, getString(R.string.menu_refer_friend)));
    }

    private void showReferralError() {
        TOMessageDialogFragment.showDialog(getActivity().getSupportFragmentManager(), null, getString(R.string.referral_error), null, null);
    }
}
