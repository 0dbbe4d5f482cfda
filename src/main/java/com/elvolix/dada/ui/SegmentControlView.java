package com.elvolix.dada.ui;

import android.content.Context;
import android.view.View;

/**
 * The list/map switch of HomeFragmentOld, which nothing shows: just the members it calls, empty.
 */
public class SegmentControlView extends View {

    public SegmentControlView(Context context) {
        super(context);
    }

    public void setOnSegmentControlViewClickListener(onSegmentControlViewClickListener listener) {
    }

    public interface onSegmentControlViewClickListener {
        void onSegmentControlViewClick(View view, int position);
    }
}
