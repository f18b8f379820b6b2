// Stand-in for com.dd.morphingbutton.MorphingAnimation (android-morphing-button, not served): animates a button's
// size, corner radius and colour from one state to another, then tells the listener.
package com.dd.morphingbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

public class MorphingAnimation {

    public interface Listener {
        void onAnimationEnd();
    }

    private final TextView mView;
    private final GradientDrawable mDrawable;
    private final int mFromWidth, mToWidth, mFromHeight, mToHeight, mFromColor, mToColor;
    private final float mFromCorner, mToCorner;
    private final int mDuration;
    private final Listener mListener;
    private ValueAnimator mAnimator;

    /**
     * The library's MorphingAnimation is built from a single MorphingAnimation.Params object,
     * which also carries stroke width and colour. This stub instead takes each start and end value
     * as a separate argument, is package-private, and animates no stroke.
     */
    MorphingAnimation(TextView view, GradientDrawable drawable, int fromWidth, int toWidth, int fromHeight, int toHeight,
            int fromColor, int toColor, float fromCorner, float toCorner, int duration, Listener listener) {
        mView = view;
        mDrawable = drawable;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        mFromColor = fromColor;
        mToColor = toColor;
        mFromCorner = fromCorner;
        mToCorner = toCorner;
        mDuration = duration;
        mListener = listener;
    }

    void start() {
        final ArgbEvaluator colors = new ArgbEvaluator();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                if (params != null) {
                    params.width = Math.round(mFromWidth + (mToWidth - mFromWidth) * f);
                    params.height = Math.round(mFromHeight + (mToHeight - mFromHeight) * f);
                    mView.setLayoutParams(params);
                }
                mDrawable.setCornerRadius(mFromCorner + (mToCorner - mFromCorner) * f);
                mDrawable.setColor((Integer) colors.evaluate(f, mFromColor, mToColor));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        mAnimator.start();
    }

    void cancel() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
