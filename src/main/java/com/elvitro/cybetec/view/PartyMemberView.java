/*
 * Builds one party member's view in code, as a vertical LinearLayout with a square photo of fixed
 * size above the name. PartyMemberViewData carries the photo URL and the name that the constructor
 * reads.
 */
package com.elvitro.cybetec.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One member of a tab's party: the photo above the name.
 */
public class PartyMemberView extends LinearLayout {

    private static final int PHOTO_SIZE_DPS = 48;

    public PartyMemberView(Context context, PartyMemberViewData data) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Converts dp to pixels using the screen density. At density 2.0 the photo is 48 × 2 = 96
        // pixels square, and the cast drops any fraction.
        int photoSize = (int) (PHOTO_SIZE_DPS * getResources().getDisplayMetrics().density);
        ImageView photo = new ImageView(context);
        addView(photo, new LayoutParams(photoSize, photoSize));
        // Members without a photo keep an empty image.
        if (!TextUtils.isEmpty(data.getPhotoUrl())) {
            // Uses Picasso's global instance for this context, not an injected one. Both a null
            // and an empty URL skip loading.
            Picasso.with(context).load(data.getPhotoUrl()).into(photo);
        }

        TextView name = new TextView(context);
        name.setText(data.getName());
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Immutable holder; both values are fixed at construction and either may be null.
     */
    public static class PartyMemberViewData {
        private final String mPhotoUrl;
        private final String mName;

        public PartyMemberViewData(String photoUrl, String name) {
            mPhotoUrl = photoUrl;
            mName = name;
        }

        public String getPhotoUrl() {
            return mPhotoUrl;
        }

        public String getName() {
            return mName;
        }
    }
}
