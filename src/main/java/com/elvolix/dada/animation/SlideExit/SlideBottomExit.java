/*
 * Exit animation using the base 500 ms duration: the view moves down by a third of the screen
 * height (640px on a 1920px-tall display) while its alpha goes from 1 to 0.
 */
package com.elvolix.dada.animation.SlideExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.elvolix.dada.animation.BaseAnimatorSet;

/**
 * Slides the view down out of sight while fading it.
 */
public class SlideBottomExit extends BaseAnimatorSet {

    @Override
    public void setAnimation(View view) {
        float height = view.getResources().getDisplayMetrics().heightPixels;
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, height / 3),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
    }
}
