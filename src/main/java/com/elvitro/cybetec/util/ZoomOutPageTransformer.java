/*
 * Each page is scaled down and faded as it moves away from the centre, levelling off at 85% size
 * and half opacity. Pages more than one width away are made fully transparent.
 */
package com.elvitro.cybetec.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they slide away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            // Off screen to the left or right.
            view.setAlpha(0f);
        } else {
            // Scale follows distance only up to |position| 0.15 and is held at 0.85 beyond that.
            // At 0.1 the scale is 0.9; a 600 by 1000 page then has horizontalMargin 30 and
            // verticalMargin 50, so translationX is -30 + 25 = -5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = view.getHeight() * (1 - scaleFactor) / 2;
            float horizontalMargin = view.getWidth() * (1 - scaleFactor) / 2;
            view.setTranslationX(position < 0 ? horizontalMargin - verticalMargin / 2 : -horizontalMargin + verticalMargin / 2);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha maps scale 0.85..1 onto 0.5..1. For scale 0.9: 0.5 + (0.05 / 0.15) × 0.5 ≈
            // 0.67.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
