/*
 * Shows a dialog that cannot be cancelled by touch or back, with a message, a name and a tab code.
 * newInstance puts these into a Bundle, and onCreateView reads them back and fills the layout.
 * When the banner URL is not empty, setBrandImageIfNecessary shows a brand image loaded with
 * Picasso and pushes the title down, and onResume anchors the window to the top of the screen. The
 * Facebook and Twitter buttons fetch shared content for their asset through PromoController,
 * showing a progress bar while they wait, then pass it to SocialNetworksUtils, which also receives
 * forwarded activity results. The "got it" button notifies an optional listener and then dismisses
 * the dialog.
 */
package com.elvitro.cybetec.fragment.tab;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.util.SocialNetworksUtils;
import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.squareup.picasso.Picasso;

public class TellYourServerDialog extends BaseDialogFragment
{
	public static String TELL_YOUR_SERVER_DIALOG_TAG = "TELL_YOUR_SERVER_DIALOG_TAG";
	/**
	 * Bundle keys under which newInstance stores the arguments that onCreateView reads back, so
	 * both sides must use the same constants.
	 */
	private static final String TELL_SERVER_TAG = "tellServer";
	private static final String NAME_TAG = "name";
	private static final String TAB_CODE_TAG = "tabCode";
	private static final String BRAND_IMAGE_TAG = "BRAND_IMAGE_TAG";
	private static final String FACEBOOK_ASSET = "FACEBOOK_ASSET";
	private static final String TWITTER_ASSET = "TWITTER_ASSET";
	/**
	 * Top margin in dp given to the title when a banner is shown, turned into pixels by
	 * convertDpToScreen.
	 */
	private static final float JOIN_TAB_MARGIN = 115.0f;

	/**
	 * Optional listener; while it is null, the "got it" button only dismisses the dialog.
	 */
	private TellYourServerDialogListener mTellYourServerDialogListener;
	private View mFragmentView;
	/**
	 * Kept as a field because both setBrandImageIfNecessary and onResume decide the branded layout
	 * from it.
	 */
	private String mTellYourServerBanner;

	/**
	 * Builds a fresh dialog instead of configuring this one. Both assets are stored with
	 * putSerializable and cast back to Asset in onCreateView.
	 */
	public TellYourServerDialog newInstance(String tellServer, String name, String tabCode, String tellYourServerBannerUrl, Asset facebookAsset, Asset twitterAseet)
	{
		TellYourServerDialog dialog = new TellYourServerDialog();
		dialog.setCancelable(false);
		Bundle args = new Bundle();
		args.putString(TELL_SERVER_TAG, tellServer);
		args.putString(NAME_TAG, name);
		args.putString(TAB_CODE_TAG, tabCode);
		args.putString(BRAND_IMAGE_TAG, tellYourServerBannerUrl);
		args.putSerializable(FACEBOOK_ASSET, facebookAsset);
		args.putSerializable(TWITTER_ASSET, twitterAseet);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().setTitle(null);
		// A transparent window background lets only the inflated layout's own shape show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mFragmentView = inflater.inflate(R.layout.tell_your_server_layout, container, false);

		String tellServerStr = getArguments().getString(TELL_SERVER_TAG);
		String nameStr = getArguments().getString(NAME_TAG);
		String tabCode = getArguments().getString(TAB_CODE_TAG);
		mTellYourServerBanner = getArguments().getString(BRAND_IMAGE_TAG);
		final Asset facebookAsset = (Asset) getArguments().getSerializable(FACEBOOK_ASSET);
		final Asset twitterAsset = (Asset) getArguments().getSerializable(TWITTER_ASSET);

		ImageView tellYourServerIcon = (ImageView) mFragmentView.findViewById(R.id.tell_your_server_icon);
		tellYourServerIcon.bringToFront();
		TextView tellServerView = (TextView) mFragmentView.findViewById(R.id.tell_your_server_dialog_top);

		// The span colors only the second word of the app name where it appears joined to the
		// first, with no space, in the message.
		SpannableString tellServerStrMod = new SpannableString(tellServerStr);
		String appNameFirstWord = getString(R.string.app_name_first_word);
		String appNameSecondWord = getString(R.string.app_name_second_word);
		int startOfAppNameInDialog = tellServerStr.indexOf(appNameFirstWord + appNameSecondWord);

		// Example: first word "Ab", second "Cd", message "Use AbCd now": indexOf gives 4, the
		// colored range starts at 4+2=6 and ends at 6+2=8, so only "Cd" turns cyan.
		int startOfColoredWord = startOfAppNameInDialog + appNameFirstWord.length();
		int endOfColoredWord = startOfColoredWord + appNameSecondWord.length();

		tellServerStrMod.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tosdk_cyan)), startOfColoredWord, endOfColoredWord, Spannable
				.SPAN_EXCLUSIVE_EXCLUSIVE);

		tellServerView.setText(tellServerStrMod);

		TextView nameLabel = (TextView) mFragmentView.findViewById(R.id.tell_your_server_dialog_bottom);
		nameLabel.setText(nameStr);

		TextView tabCodeLabel = (TextView) mFragmentView.findViewById(R.id.tab_code_label);
		tabCodeLabel.setText(tabCode);

		View gotItButton = mFragmentView.findViewById(R.id.got_it_button);
		gotItButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mTellYourServerDialogListener != null)
				{
					mTellYourServerDialogListener.onGotIt();
				}
				dismiss();
			}
		});

		// Runs after the view is inflated, because these helpers look up their views inside it.
		setBrandImageIfNecessary(mFragmentView);
		createFacebookButton(mFragmentView, facebookAsset);
		createTwitterButton(mFragmentView, twitterAsset);

		// Fires each time the view is created, which includes re-creation of the dialog's view.
		TOAnalytics.fireEvent("screen.tell_your_server");

		return mFragmentView;
	}

	/**
	 * Returns this so the call can be chained after newInstance.
	 */
	public TellYourServerDialog setTellYourServerDialogListener(TellYourServerDialogListener tellYourServerDialogListener)
	{
		mTellYourServerDialogListener = tellYourServerDialogListener;
		return this;
	}

	/**
	 * Loading and setting, if any, the brand presence image to Tell your Server Dialog
	 */
	private void setBrandImageIfNecessary(View view)
	{
		// With an empty URL nothing here changes, so the brand image keeps the visibility set by
		// the layout and the title keeps its margin.
		if (!mTellYourServerBanner.isEmpty())
		{
			TextView dialogTitle = (TextView) view.findViewById(R.id.tell_your_server_title);
			ImageView brandImage = (ImageView) view.findViewById(R.id.brand_presence);

			brandImage.setVisibility(View.VISIBLE);

			// setting margin in dp converted by the screen density
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) dialogTitle.getLayoutParams();
			p.setMargins(p.leftMargin, convertDpToScreen(JOIN_TAB_MARGIN), p.rightMargin, p.bottomMargin);
			// The layout params are changed in place, so requestLayout is needed for the new
			// margin to take effect.
			dialogTitle.requestLayout();

			// The placeholder drawable shows until the banner finishes loading.
			Picasso.with(getActivity())
			       .load(mTellYourServerBanner)
			       .placeholder(R.drawable.d_cybetec)
			       .into(brandImage);
		}

	}

	// ----------------------------------------//
	// Screen preparation depending on type of brand's device
	// ----------------------------------------//

	private int convertDpToScreen(float heightInDp)
	{
		// applyDimension returns a float, and the int cast drops any fraction of a pixel.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, getActivity().getResources().getDisplayMetrics());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// puts the dialog near the top of the screen for brands' tabcode display
		if (!mTellYourServerBanner.isEmpty())
		{
			getDialog().getWindow().setGravity(Gravity.TOP);
		}
	}

	private void createFacebookButton(View view, final Asset facebookAsset)
	{
		View facebookButton = view.findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				loadSharedContent(R.id.facebook_button, facebookAsset);
			}
		});
	}

	private void createTwitterButton(View view, final Asset twitterAsset)
	{
		View twitterButton = view.findViewById(R.id.twitter_button);
		twitterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				loadSharedContent(R.id.twitter_button, twitterAsset);
			}
		});
	}

	private void loadSharedContent(final int id, Asset asset)
	{
		// The progress bar is shown before the async request, and every callback below hides it
		// again.
		showProgressBar(mFragmentView);

		// The button id is captured so that onSuccess can pick the network to share to.
		PromoController.getInstance().getSharedContent(asset, new SdkAsyncTaskListener()
		{
			@Override
			public void onSuccess(TaskResult taskResult)
			{
				hideProgressBar(mFragmentView);
				shareContent(id, (SharedContent) taskResult.getResult());
			}

			@Override
			public void onFailure(TaskResult taskResult)
			{
				// On failure or cancellation, nothing is shared and the dialog stays open.
				hideProgressBar(mFragmentView);
			}

			@Override
			public void onCancelled(TaskResult taskResult)
			{
				hideProgressBar(mFragmentView);
			}
		});
	}

	private void shareContent(int id, SharedContent sharedContent)
	{
		// An id other than these two buttons is ignored.
		switch (id)
		{
			case R.id.facebook_button:
				SocialNetworksUtils.shareOnFacebook(this, sharedContent);
				break;
			case R.id.twitter_button:
				SocialNetworksUtils.shareOnTwitter(this, sharedContent, null);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards results so that a share flow SocialNetworksUtils started with this fragment can
		// complete.
		SocialNetworksUtils.onActivityResult(requestCode, resultCode, data);
	}

	public interface TellYourServerDialogListener
	{
		public void onGotIt();
	}
}
