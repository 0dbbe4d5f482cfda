/*
 * Footer for the lists' load-more slot, built in code: a small spinner beside a grey label,
 * switched between an idle state and a loading state.
 */
package com.elvolix.dada.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.IFamiliarLoadMore;

/**
 * The footer of the app's lists: "上拉加载更多" normally, a spinner and "加载中..." while the next
 * page loads.
 */
public class LoadMoreView extends LinearLayout implements IFamiliarLoadMore {

    private ProgressBar pb_load_more;
    private TextView tv_load_more;
    /**
     * Set only by the two state methods and read back through isLoading().
     */
    private boolean isLoading = false;

    public LoadMoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp in pixels; at density 2.0 this is 24 px. It is used above and below the row and
        // between the spinner and the label.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        pb_load_more = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(pb_load_more);
        tv_load_more = new TextView(context);
        tv_load_more.setTextColor(Color.parseColor("#999999"));
        tv_load_more.setTextSize(14);
        tv_load_more.setPadding(padding, 0, 0, 0);
        addView(tv_load_more);
        // Starts idle, so the spinner stays hidden until showLoading().
        showNormal();
    }

    @Override
    public void showLoading() {
        isLoading = true;
        pb_load_more.setVisibility(View.VISIBLE);
        tv_load_more.setText("加载中...");
    }

    @Override
    public void showNormal() {
        // Cleared here, so isLoading() reports false again once the footer returns to normal.
        isLoading = false;
        pb_load_more.setVisibility(View.GONE);
        tv_load_more.setText("上拉加载更多");
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public View getView() {
        // The footer is its own view, so the list adds this object directly.
        return this;
    }
}
