package com.elvitro.tabbedoutsdk.adapter;

import android.animation.Animator;

/**
 * Animator listener with empty methods, so listeners override only the events they need.
 */
public class AnimatorAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
