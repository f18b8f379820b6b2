/*
 * Starts share flows to Facebook, Twitter and Instagram from a fragment and records each outcome
 * as an analytics event. Facebook outcomes come through the SDK callback registered in
 * shareOnFacebook. Twitter and Instagram outcomes are read by request code in onActivityResult.
 * The hosting activity must forward its results to that static method, which also passes them to
 * the Facebook callback manager held in a static field.
 */
package com.elvitro.cybetec.util;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.lang.ref.WeakReference;

public class SocialNetworksUtils {

    /**
     * Separate codes let onActivityResult tell Twitter and Instagram results apart from each other
     * and from the activity's other requests.
     */
    public static final int TWITTER_REQUEST_CODE = 9483;
    public static final int INSTAGRAM_REQUEST_CODE = 9484;
    private static CallbackManager facebookCallbackManager;


    public static void shareOnFacebook(Fragment fragment, SharedContent sharedContent) {

        ShareLinkContent content;
        content = new ShareLinkContent.Builder()
                .setContentTitle(sharedContent.getSubject())
                .setContentDescription(sharedContent.getMessage())
                .setContentUrl(Uri.parse(sharedContent.getLink()))
                .setImageUrl(Uri.parse(sharedContent.getImage()))
                .build();

        // Each share makes a new manager that replaces the previous one, so only the newest
        // Facebook share's callback gets results.
        facebookCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(fragment.getActivity());
        shareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                TOAnalytics.fireEvent("sharing.facebook.completed");
            }

            @Override
            public void onCancel() {
                TOAnalytics.fireEvent("sharing.facebook.canceled");
            }

            @Override
            public void onError(FacebookException error) {
                TOAnalytics.fireEvent("sharing.facebook.failed");
            }
        });
        shareDialog.show(content);
    }

    public static void shareOnTwitter(Fragment fragment, SharedContent sharedContent, File media) {
        final TweetComposer.Builder builder = new TweetComposer.Builder(fragment.getActivity())
                .text(sharedContent.getMessage());

        // A null or missing file gives a text-only tweet.
        if (media != null && media.exists()) {
            final Uri uri = Uri.fromFile(media);
            builder.image(uri);
        }

        // Started on the fragment's activity, so the result reaches the activity, not the
        // fragment.
        fragment.getActivity().startActivityForResult(builder.createIntent(), TWITTER_REQUEST_CODE);
    }

    public static void shareOnInstagram(Fragment fragment, SharedContent sharedContent) {
        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the target package and the MIME type
        share.setPackage("com.instagram.android");
        share.setType("image/*");

        // The image must already have been written to ImageUtils.SHARE_IMAGE_FILE_NAME before this
        // call.
        final File media = new File(ImageUtils.SHARE_IMAGE_FILE_NAME);
        final Uri uri = Uri.fromFile(media);

        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        share.putExtra(Intent.EXTRA_TEXT, sharedContent.getSubject());

        // Start the sharing activity.
        try {
            // If no Instagram app handles the intent, starting it throws, and the catch shows an
            // error toast instead.
            fragment.getActivity().startActivityForResult(share, INSTAGRAM_REQUEST_CODE);
        } catch (Exception e) {
            ActionUtils.showDefaultToast(new WeakReference<>(fragment.getActivity()), fragment.getResources().getString(R.string.instagram_error));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Once any Facebook share has run, every result is passed to the Facebook manager first,
        // whatever its request code.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == TWITTER_REQUEST_CODE) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                TOAnalytics.fireEvent("sharing.twitter.completed");
            } else if (resultCode == android.app.Activity.RESULT_CANCELED) {
                TOAnalytics.fireEvent("sharing.twitter.canceled");
            } else {
                TOAnalytics.fireEvent("sharing.twitter.failed");
            }
        }

        // Instagram has no cancel event: RESULT_CANCELED, like any other code that is not OK, is
        // recorded as failed.
        if(requestCode == INSTAGRAM_REQUEST_CODE) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                TOAnalytics.fireEvent("sharing.instagram.completed");
            } else {
                TOAnalytics.fireEvent("sharing.instagram.failed");
            }
        }
    }
}
