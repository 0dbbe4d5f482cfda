package com.elvolix.dada.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipeable pager of the profile screen's question and answer lists.
 */
public class MyViewPager extends LazyViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
