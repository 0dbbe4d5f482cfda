package com.elvolix.dada.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager behind NoScrollViewPager (MainActivity's tabs, HomeFragment's list/map). It takes
 * its own page listener type and forwards ViewPager's page events to it. An offscreen page limit
 * below 1 is treated as 1 (ViewPager's rule): the pages next to the current one are created too.
 */
public class LazyViewPager2 extends ViewPager {

    private ViewPager.OnPageChangeListener mPageChangeListener;

    public LazyViewPager2(Context context) {
        super(context);
    }

    public LazyViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the listener set before; null removes it.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        if (mPageChangeListener != null) {
            removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = null;
        }
        if (listener == null) {
            return;
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addOnPageChangeListener(mPageChangeListener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
