// Stand-in for com.dd.morphingbutton.impl.LinearProgressButton (android-morphing-button, not served): a morphing
// button that fills from left to right in a progress colour while a ProgressGenerator runs.
package com.dd.morphingbutton.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dd.morphingbutton.MorphingButton;

public class LinearProgressButton extends MorphingButton {
    private final Paint mProgressPaint = new Paint();
    private int mProgress;
    private int mMaxProgress = 100;
    private ProgressGenerator mGenerator;

    public LinearProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Empties the progress and sets its colour and the button's height. */
    public void setupButtonAsProgress(int progressColor, int height) {
        mProgressPaint.setColor(progressColor);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        setProgress(0, mMaxProgress);
    }

    void setProgress(int progress, int maxProgress) {
        mProgress = progress;
        mMaxProgress = maxProgress;
        invalidate();
    }

    @Override
    public void morph(Params params) {
        setProgress(0, mMaxProgress);
        super.morph(params);
    }

    /** Also stops a running progress and empties it. */
    @Override
    public void cancelAnimation() {
        super.cancelAnimation();
        if (mGenerator != null) {
            mGenerator.stop();
            mGenerator = null;
        }
        setProgress(0, mMaxProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgress > 0) {
            canvas.drawRect(0, 0, getWidth() * (float) mProgress / mMaxProgress, getHeight(), mProgressPaint);
        }
        super.onDraw(canvas);
    }

    /** Fills a button's progress over time and says when it is full. */
    public static class ProgressGenerator {

        public interface OnCompleteListener {
            void onComplete();
        }

        private final OnCompleteListener mListener;
        private LinearProgressButton mButton;
        private Runnable mStep;

        public ProgressGenerator(OnCompleteListener listener) {
            mListener = listener;
        }

        /**
         * After startDelayMillis, fills the button from 0 to maxProgress in durationMillis, one step every
         * frameMillis; a generator already running on the button is stopped first.
         */
        public void start(final LinearProgressButton button, final int durationMillis, final int maxProgress,
                final int frameMillis, int startDelayMillis) {
            if (button.mGenerator != null) {
                button.mGenerator.stop();
            }
            button.mGenerator = this;
            mButton = button;
            final long[] elapsed = {0};
            mStep = new Runnable() {
                @Override
                public void run() {
                    int progress = (int) Math.min(maxProgress, (long) maxProgress * elapsed[0] / Math.max(1, durationMillis));
                    button.setProgress(progress, maxProgress);
                    if (progress >= maxProgress) {
                        button.mGenerator = null;
                        mListener.onComplete();
                    } else {
                        elapsed[0] += frameMillis;
                        button.postDelayed(this, frameMillis);
                    }
                }
            };
            button.postDelayed(mStep, startDelayMillis);
        }

        void stop() {
            if (mButton != null) {
                mButton.removeCallbacks(mStep);
            }
        }
    }
}
