/*
 * Builds a three-action sheet from popwindow_sex. The defriend, shield and report rows are sent to
 * the caller's listener, and a cancel row dismisses the popup directly. A touch released in the
 * content above the share_popupwindow view also dismisses it. All wiring happens in the
 * constructor.
 */
package com.elvolix.dada.ui.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elvolix.dada.R;

public class SexPopupWindow extends PopupWindow{

    public SexPopupWindow(Activity aty, View.OnClickListener items) {
        super(aty);
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_sex, null);
        rl_user_defriend = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_defriend);
        rl_user_shield = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_shield);
        rl_user_report = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_report);
        // rl_user_cancle is final and assigned only here, so the constructor must set it before
        // returning.
        rl_user_cancle = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_cancle);
        rl_user_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // These three rows share one listener, and the popup stays open after a click unless the
        // listener calls dismiss.
        rl_user_defriend.setOnClickListener(items);
        rl_user_shield.setOnClickListener(items);
        rl_user_report.setOnClickListener(items);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable;设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The event's y is measured in mMenuView's coordinates and compared with the
                // panel's top offset. With the top at 500, a release at y 320 dismisses the popup.
                int height = mMenuView.findViewById(R.id.share_popupwindow)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private RelativeLayout rl_user_defriend;
    private RelativeLayout rl_user_shield;
    private RelativeLayout rl_user_report;
    private final RelativeLayout rl_user_cancle;
    private View mMenuView;
}
