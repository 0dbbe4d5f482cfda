/*
 * Builds a report-reason sheet from popupwindow_report. Seven reason buttons share one
 * caller-supplied listener, and a cancel button dismisses the popup itself. A release above the
 * report_popupwindow view also dismisses it. After a reason is clicked, getText maps the clicked
 * view's id back to that button's label, so the caller gets the reason text rather than only an
 * id.
 */
package com.elvolix.dada.ui.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elvolix.dada.R;

public class ReportPopupWindow extends PopupWindow {

    /**
     * items receives the clicked Button as its View argument. This class does not dismiss the
     * popup on those clicks, so closing it after a choice is up to the listener.
     */
    public ReportPopupWindow(Activity aty, View.OnClickListener items) {
        super(aty);
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(aty.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_report, null);
        bt_report_Selftimer = (Button) mMenuView.findViewById(R.id.bt_report_Selftimer);
        bt_report_Advertising = (Button) mMenuView.findViewById(R.id.bt_report_Advertising);
        bt_report_Porn = (Button) mMenuView.findViewById(R.id.bt_report_Porn);
        bt_report_Rumor = (Button) mMenuView.findViewById(R.id.bt_report_Rumor);
        bt_report_Marketing = (Button) mMenuView.findViewById(R.id.bt_report_Marketing);
        bt_report_Insult = (Button) mMenuView.findViewById(R.id.bt_report_Insult);
        bt_report_Infringement = (Button) mMenuView.findViewById(R.id.bt_report_Infringement);
        bt_report_cancel = (Button) mMenuView.findViewById(R.id.bt_report_cancel);
        // Cancel gets its own listener instead of items, so the caller is never told of it, and
        // getText has no case for its id.
        bt_report_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bt_report_Selftimer.setOnClickListener(items);
        bt_report_Advertising.setOnClickListener(items);
        bt_report_Porn.setOnClickListener(items);
        bt_report_Rumor.setOnClickListener(items);
        bt_report_Marketing.setOnClickListener(items);
        bt_report_Insult.setOnClickListener(items);
        bt_report_Infringement.setOnClickListener(items);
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
                // Unlike the other sheets in this package, the boundary here is the top of
                // report_popupwindow. That id must exist in popupwindow_report, or findViewById
                // returns null and getTop throws.
                int height = mMenuView.findViewById(R.id.report_popupwindow)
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

    private Button bt_report_Selftimer;
    private Button bt_report_Advertising;
    private Button bt_report_Porn;
    private Button bt_report_Rumor;
    private Button bt_report_Marketing;
    private Button bt_report_Insult;
    private Button bt_report_Infringement;
    private Button bt_report_cancel;
    private View mMenuView;

    // 返回被点击举报按钮的文字，未知id返回null
    public String getText(int id){
        String str=null;
        // Switching on resource ids needs them to be compile-time constants, which holds for an
        // app module's R class. For example, passing R.id.bt_report_Porn yields whatever text that
        // button currently shows.
        switch (id){
            case R.id.bt_report_Selftimer :
                str=bt_report_Selftimer.getText().toString();
                break;
            case R.id.bt_report_Advertising :
                str=bt_report_Advertising.getText().toString();
                break;
            case R.id.bt_report_Porn :
                str=bt_report_Porn.getText().toString();
                break;
            case R.id.bt_report_Rumor :
                str=bt_report_Rumor.getText().toString();
                break;
            case R.id.bt_report_Marketing :
                str=bt_report_Marketing.getText().toString();
                break;
            case R.id.bt_report_Insult :
                str=bt_report_Insult.getText().toString();
                break;
            case R.id.bt_report_Infringement :
                str=bt_report_Infringement.getText().toString();
                break;
        }
        // Each label is read at call time, so any change to a button's text after construction
        // shows up in the result.
        return str;
    }
}
