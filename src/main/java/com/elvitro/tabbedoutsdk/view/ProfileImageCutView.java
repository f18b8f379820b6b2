/*
 * Paints a solid white anti-aliased circle over the layout's drawn content, sized from the profile
 * photo dimension and placed from the screen width. Where the circle falls outside the view it is
 * cut off, which gives the partial circle.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;

/**
 * Layout for drawing a partial cut of a circle for profile images
 */
public class ProfileImageCutView extends LinearLayout {
    public ProfileImageCutView(Context context) {
        this(context, null);
    }

    public ProfileImageCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileImageCutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int profileImageWidth = getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_size);
        int profileImageBorderWidth = getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_border_width);
        int profileImageMargin = getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_margin);
        int tabMarginLeftAdditional = getResources().getDimensionPixelOffset(R.dimen.tosdk_ribbon_width);
        int tabMargin = getResources().getDimensionPixelOffset(R.dimen.tosdk_margin_tab_left_right);
        int notchExtraTopMargin = DeviceUtils.convertDpToPixelInt(10.0f, getContext());

        int cx;
        int cy;
        int radius = (profileImageWidth / 2);

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        // ADD with opaque white pushes every channel to its maximum, so each pixel under the
        // circle becomes white whatever was there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The circle is placed near the right edge of the screen, offset by the profile image margins and border
        int deviceWidth = DeviceUtils.getScreenWidthPixels(getContext());
        // The center is measured from the full screen width, not the view's width, then pulled
        // left by the radius, both borders, the photo margin, the tab margin, the ribbon width and
        // 10dp.
        cx = (deviceWidth - radius - profileImageMargin - (profileImageBorderWidth * 2) - tabMargin - notchExtraTopMargin - tabMarginLeftAdditional);
        // The center sits only half a radius plus the margin, the border and 3 pixels below the
        // top. With a radius of 40, a margin of 8 and a border of 2, cy is 33, so the circle's top
        // reaches 7 pixels above the view.
        cy = (radius / 2) + profileImageMargin + profileImageBorderWidth + 3;

        canvas.drawCircle(cx, cy, radius, paint);
    }
}
