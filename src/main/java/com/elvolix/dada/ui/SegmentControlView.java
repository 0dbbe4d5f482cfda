package com.elvolix.dada.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two segments, "列表" (0) and "地图" (1); a tap selects a segment and reports its position.
 */
public class SegmentControlView extends LinearLayout {

    private static final String[] TEXTS = {"列表", "地图"};
    private static final int COLOR = Color.parseColor("#0EADFF");

    private TextView[] segments = new TextView[TEXTS.length];
    private onSegmentControlViewClickListener listener;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) density, COLOR);
        border.setCornerRadius(4 * density);
        setBackground(border);
        for (int i = 0; i < TEXTS.length; i++) {
            final int position = i;
            TextView segment = new TextView(context);
            segment.setText(TEXTS[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(14);
            segment.setPadding((int) (16 * density), (int) (4 * density), (int) (16 * density), (int) (4 * density));
            segment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    if (listener != null) {
                        listener.onSegmentControlViewClick(v, position);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            segments[i] = segment;
        }
        setSelectedIndex(0);
    }

    private void setSelectedIndex(int index) {
        for (int i = 0; i < segments.length; i++) {
            segments[i].setBackgroundColor(i == index ? COLOR : Color.TRANSPARENT);
            segments[i].setTextColor(i == index ? Color.WHITE : COLOR);
        }
    }

    public void setOnSegmentControlViewClickListener(onSegmentControlViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentControlViewClickListener {
        void onSegmentControlViewClick(View view, int position);
    }
}
