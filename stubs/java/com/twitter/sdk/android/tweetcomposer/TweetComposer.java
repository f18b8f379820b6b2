// Stand-in for com.twitter.sdk.android.tweetcomposer.TweetComposer (Twitter sharing kit, not served by any
// registry): builds the intent that hands a tweet to the Twitter app, or to the web composer when the app isn't
// installed.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

    public TweetComposer() {
    }

    public static class Builder {
        private final Context mContext;
        private String mText = "";
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text == null ? "" : text;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mText);
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo != null && info.activityInfo.packageName.startsWith(TWITTER_PACKAGE)) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    return intent;
                }
            }
            // No Twitter app: the web composer takes the text only.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(mText)));
        }
    }
}
