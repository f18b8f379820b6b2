// Stand-in for com.dd.morphingbutton.MorphingButton (android-morphing-button, not served): a button that morphs into
// another size, corner radius and colour, showing an icon instead of its text when the target has one.
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MorphingButton extends Button {
    private int mColor = Color.TRANSPARENT;
    private float mCornerRadius;
    private GradientDrawable mDrawable;
    private MorphingAnimation mAnimation;

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Params {
        private int mDuration;
        private int mCornerRadius;
        private int mWidth;
        private int mHeight;
        private int mColor;
        private int mIcon;
        private MorphingAnimation.Listener mAnimationListener;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        public Params duration(int duration) {
            mDuration = duration;
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            mCornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            mWidth = width;
            return this;
        }

        public Params height(int height) {
            mHeight = height;
            return this;
        }

        public Params color(int color) {
            mColor = color;
            return this;
        }

        public Params icon(int icon) {
            mIcon = icon;
            return this;
        }

        public Params animationListener(MorphingAnimation.Listener listener) {
            mAnimationListener = listener;
            return this;
        }
    }

    /**
     * Starts from the current size; from the colour and corners of the last morph, or from the target colour when
     * the background was set elsewhere since.
     */
    public void morph(Params params) {
        cancelAnimation();
        int fromColor = getBackground() == mDrawable ? mColor : params.mColor;
        float fromCorner = getBackground() == mDrawable ? mCornerRadius : 0f;
        mDrawable = new GradientDrawable();
        mDrawable.setColor(fromColor);
        mDrawable.setCornerRadius(fromCorner);
        setBackgroundDrawable(mDrawable);
        mColor = params.mColor;
        mCornerRadius = params.mCornerRadius;
        if (params.mIcon != 0) {
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(params.mIcon, 0, 0, 0);
        }
        mAnimation = new MorphingAnimation(this, mDrawable, getWidth(), params.mWidth, getHeight(), params.mHeight,
                fromColor, params.mColor, fromCorner, params.mCornerRadius, params.mDuration, params.mAnimationListener);
        mAnimation.start();
    }

    /** Stops a morph where it is; its listener isn't told. */
    public void cancelAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
    }
}
