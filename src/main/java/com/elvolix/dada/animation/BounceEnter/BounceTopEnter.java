/*
 * Entry animation that runs for 700 ms, set in the constructor in place of the base 500 ms.
 */
package com.elvolix.dada.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.elvolix.dada.animation.BaseAnimatorSet;

/**
 * Drops the view in from above, overshooting a little and settling back.
 */
public class BounceTopEnter extends BaseAnimatorSet {

    public BounceTopEnter() {
        duration = 700;
    }

    @Override
    public void setAnimation(View view) {
        // The four values of each property are spread evenly over the run. On a 1920px-tall screen
        // the view starts 640px above its place, moves to +30, then -10, then 0, while alpha
        // reaches 1 at the first of its three steps.
        float height = view.getResources().getDisplayMetrics().heightPixels;
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, "translationY", -height / 3, 30, -10, 0));
    }
}
