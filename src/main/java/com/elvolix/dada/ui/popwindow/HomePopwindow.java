/*
 * Builds a full-width, wrap-height popup around the popwindow_user layout. Its shield and report
 * rows are wired to one listener that the caller supplies. The popup closes when a touch ends
 * above the inner share_popupwindow view. All setup happens in the constructor, and the caller
 * shows the popup through the inherited PopupWindow methods.
 */
package com.elvolix.dada.ui.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.ui.CircleImageView;

/**
 * Bottom sheet inflated from popwindow_user, the layout that has its shield and report rows
 * (popwindow_home is the answer box). Clicks on those rows go to the caller's listener, which
 * decides what each row does.
 */
public class HomePopwindow extends PopupWindow {
    private View itemView;
    /**
     * itemsOnClick receives the clicked row as its View argument, so one listener serves both
     * rows. This class does not dismiss the popup on those clicks.
     */
    public HomePopwindow(Activity context, View.OnClickListener itemsOnClick){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's own layout_ attributes are not applied, so
        // the popup's size comes from setWidth and setHeight below.
        itemView = inflater.inflate(R.layout.popwindow_user, null);
        rl_user_shield = (RelativeLayout) itemView.findViewById(R.id.rl_user_shield);
        rl_user_report = (RelativeLayout) itemView.findViewById(R.id.rl_user_report);

        rl_user_shield.setOnClickListener(itemsOnClick);
        rl_user_report.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的视图
        this.setContentView(itemView);
        // 设置弹出窗体的宽和高
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // 触摸弹出窗体以外的区域，消失隐藏设置
        itemView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The event's y is relative to itemView, and getTop is the panel's offset inside
                // it. With the panel at top 600, a release at y 450 dismisses the popup, while one
                // at 700 does not.
                int height = itemView.findViewById(R.id.share_popupwindow)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on itemView, including touches that do not
                // dismiss the popup.
                return true;
            }
        });
    }

    private RelativeLayout rl_user_defriend;
    private RelativeLayout rl_user_shield;
    private RelativeLayout rl_user_report;
    private RecyclerView rv_home_grid;
    private ImageView iv_home_list_gender;
    private TextView tv_home_list_content;
    private TextView tv_home_list_dis;
    private CircleImageView iv_home_avatar;
    private TextView tv_home_list_nickname;
    private TextView tv_home_list_time;
    private TextView tv_home_list_count;
    private TextView tv_home_list_money;
    private RelativeLayout rl_home_list_ans_que;
}
