package com.elvolix.dada.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * An animation that can be played on any view: subclasses fill the AnimatorSet for that view.
 */
public abstract class BaseAnimatorSet {

    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);

    public void playOn(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
