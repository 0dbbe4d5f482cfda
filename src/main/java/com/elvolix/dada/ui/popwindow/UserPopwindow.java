/*
 * Action sheet for another user's profile, inflated from popwindow_user. The report, delete-friend
 * and shield rows go to the caller's single click listener; cancel only closes the sheet. The
 * delete-friend row is hidden unless isFriend is true, and the shield row's label switches to
 * unshield when isBlock is true. The window fills the width, takes focus, sits on a translucent
 * black background and closes on a tap above its panel.
 */
package com.elvolix.dada.ui.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;

/**
 * Action sheet of another user's profile from popwindow_user: report, delete friend (only for a
 * friend) and shield / unshield (by isBlock). The caller's listener handles those rows; cancel
 * only dismisses.
 */
public class UserPopwindow extends PopupWindow {

    public UserPopwindow(Activity aty, View.OnClickListener items, boolean isFriend, boolean isBlock) {
        super(aty);
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the window sets its own size below, with MATCH_PARENT width
        // and WRAP_CONTENT height.
        mMenuView = inflater.inflate(R.layout.popwindow_user, null);
        rl_user_report = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_report);
        rl_user_defriend = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_defriend);
        rl_user_shield = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_shield);
        rl_user_cancle = (RelativeLayout) mMenuView.findViewById(R.id.rl_user_cancle);
        tv_user_shield = (TextView) mMenuView.findViewById(R.id.tv_user_shield);
        rl_user_defriend.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        tv_user_shield.setText(isBlock ? "取消屏蔽" : "屏蔽");
        rl_user_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The three rows share one listener, so the caller tells them apart by view id.
        rl_user_report.setOnClickListener(items);
        rl_user_defriend.setOnClickListener(items);
        rl_user_shield.setOnClickListener(items);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        //实例化一个ColorDrawable;设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // A lift above the top of share_popupwindow dismisses the sheet.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge in the root view's coordinates; a touch above it lands on
                // the translucent area.
                int height = mMenuView.findViewById(R.id.share_popupwindow)
                        .getTop();
                int y = (int) event.getY();
                // Acting only on ACTION_UP means a completed tap closes the sheet, not the first
                // touch down.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true, including for ACTION_DOWN, keeps the gesture on this view so its
                // ACTION_UP arrives here.
                return true;
            }
        });
    }

    private RelativeLayout rl_user_report;
    private RelativeLayout rl_user_defriend;
    private RelativeLayout rl_user_shield;
    private RelativeLayout rl_user_cancle;
    private TextView tv_user_shield;
    private View mMenuView;
}
