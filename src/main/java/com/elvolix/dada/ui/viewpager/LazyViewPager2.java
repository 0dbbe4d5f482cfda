package com.elvolix.dada.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager behind NoScrollViewPager (MainActivity's tabs, HomeFragment's list/map). Its page listener type is
 * ViewPager's own, so setOnPageChangeListener takes it. An offscreen page limit below 1 is treated as 1
 * (ViewPager's rule): the pages next to the current one are created too.
 */
public class LazyViewPager2 extends ViewPager {

    public LazyViewPager2(Context context) {
        super(context);
    }

    public LazyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
