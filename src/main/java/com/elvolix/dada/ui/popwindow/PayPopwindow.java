/*
 * Shows a payment-method sheet built from popwindow_pay. It prints the amount passed in and the
 * stored BALANCE read through ShareUtil. Clicks on the balance, zhifubao and wechat rows go to the
 * caller's listener. The balance row is disabled when the amount exceeds the balance. All of this
 * happens in the constructor before any show call, and a touch released above share_popupwindow
 * dismisses the popup.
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
import com.elvolix.dada.utils.ShareUtil;

public class PayPopwindow extends PopupWindow{

    /**
     * count is shown as given and, when not null, must parse as a float. A value such as "abc"
     * makes Float.parseFloat throw NumberFormatException out of the constructor. A null count
     * skips the balance check, so the row stays clickable, because setting its click listener
     * already made it so.
     */
    public PayPopwindow(Activity aty, View.OnClickListener items,String count) {
        super(aty);
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_pay, null);
        rl_release_balance = (RelativeLayout) mMenuView.findViewById(R.id.rl_release_balance);
        rl_release_zhifubao = (RelativeLayout) mMenuView.findViewById(R.id.rl_release_zhifubao);
        rl_release_wechat = (RelativeLayout) mMenuView.findViewById(R.id.rl_release_wechat);
        tv_release_count = (TextView) mMenuView.findViewById(R.id.tv_release_count);
        tv_release_balance = (TextView) mMenuView.findViewById(R.id.tv_release_balance);
        tv_balance = (TextView) mMenuView.findViewById(R.id.tv_balance);
        tv_release_count.setText(count);
        // The default here is empty, so with no stored balance the label reads "(剩余 ￥)", while the
        // check below uses 0.
        tv_release_balance.setText("(剩余 ￥"+ShareUtil.getStringData(aty,"BALANCE","")+")");
        rl_release_balance.setOnClickListener(items);
        rl_release_zhifubao.setOnClickListener(items);
        rl_release_wechat.setOnClickListener(items);
        // 余额不足时余额支付不可点击
        if(count!=null) {
            // Both values are compared as floats. For example, count "12.5" against BALANCE "10"
            // disables the row, while equal values keep it enabled. A balance not stored yet counts as 0.
            if (Float.parseFloat(count) > Float.parseFloat(ShareUtil.getStringData(aty, "BALANCE", "0"))) {
                tv_balance.setText(R.string.balance_not_enough);
                // This call must come after setOnClickListener, which turns clickability back on;
                // in the reverse order the row would stay tappable.
                rl_release_balance.setClickable(false);
            } else {
                rl_release_balance.setClickable(true);
                tv_balance.setText(R.string.balance);
            }
        }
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
                int height = mMenuView.findViewById(R.id.share_popupwindow)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the content view and dismisses only on a release above
                // the panel.
                return true;
            }
        });
    }

    private RelativeLayout rl_release_balance;
    private RelativeLayout rl_release_zhifubao;
    private RelativeLayout rl_release_wechat;
    private TextView tv_release_count;
    private TextView tv_release_balance;
    private TextView tv_balance;

    private View mMenuView;

}
