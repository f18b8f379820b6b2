/*
 * Plays a YoYo fade-in or fade-out on a view, using the given duration, through two static
 * one-line wrappers.
 */
package com.elvitro.cybetec.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class AnimationUtils {

    public static void fadeIn(View view, int fadeInTime) {
        YoYo.with(Techniques.FadeIn).duration(fadeInTime).playOn(view);
    }

    public static void fadeOut(View view, int fadeOutTime) {
        YoYo.with(Techniques.FadeOut).duration(fadeOutTime).playOn(view);
    }

}
