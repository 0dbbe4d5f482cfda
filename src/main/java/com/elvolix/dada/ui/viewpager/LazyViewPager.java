package com.elvolix.dada.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager behind MyViewPager (UserActivity's question/answer pages). It takes
 * its own page listener type and forwards ViewPager's page events to it. An offscreen page limit
 * below 1 is treated as 1 (ViewPager's rule): the pages next to the current one are created too.
 */
public class LazyViewPager extends ViewPager {

    private ViewPager.OnPageChangeListener mPageChangeListener;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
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
