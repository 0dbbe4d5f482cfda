/*
 * Shows the popwindow_publish layout as a screen-filling, transparent, non-focusable popup with
 * the PopupAnimation style. It dismisses when a touch is released in its content above the
 * share_popupwindow view. There is only a constructor, and the caller shows the popup.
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

public class PublishPopwindow extends PopupWindow{

    public PublishPopwindow(Activity aty) {
        super(aty);
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        // No click listener is attached in this class, so the touch check below is the only
        // built-in way it closes.
        mMenuView = inflater.inflate(R.layout.popwindow_publish, null);
        tv_pop_publish = (TextView) mMenuView.findViewById(R.id.tv_pop_publish);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体不获得焦点
        this.setFocusable(false);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个ColorDrawable;设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Because the height fills the parent, the area above the panel inside the content
                // view serves as the outside region, and a release there closes the popup.
                int height = mMenuView.findViewById(R.id.share_popupwindow)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every touch, so the content view, which covers the whole area,
                // consumes all of them.
                return true;
            }
        });
    }

    private TextView tv_release_balance;
    private TextView tv_balance;

    private View mMenuView;
    private TextView tv_pop_publish;
}
