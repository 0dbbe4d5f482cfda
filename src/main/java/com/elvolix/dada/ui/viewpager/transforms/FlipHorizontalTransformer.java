package com.elvolix.dada.ui.viewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages about their vertical axis like a card: each page stays in place and rotates
 * with the scroll, and is hidden once it has turned past its edge (half way).
 */
public class FlipHorizontalTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float rotation = 180f * position;
        page.setVisibility(rotation > 90f || rotation < -90f ? View.INVISIBLE : View.VISIBLE);
        page.setTranslationX(-page.getWidth() * position);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(rotation);
    }
}
