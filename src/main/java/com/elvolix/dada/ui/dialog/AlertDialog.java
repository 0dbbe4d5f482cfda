/*
 * Confirm dialog assembled in code. builder() must run first: it creates the views and the Dialog,
 * and every setter and show() uses them. The title, message and both buttons start hidden and
 * appear only once set. show() adds the divider between the buttons only when both are visible.
 */
package com.elvolix.dada.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog built in code: title, message and up to two buttons (negative left, positive
 * right). A button runs its listener and then closes the dialog.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;
    private View line_btn;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any setter or show(), since those dereference the views created here.
     * Calling it again builds a fresh Dialog and fresh views.
     */
    public AlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        // White panel with 8 dp rounded corners. The window behind it is made transparent below so
        // the corners show.
        layout.setBackground(bg);

        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setTextSize(18);
        txt_title.setTextColor(Color.BLACK);
        txt_title.setPadding(padding, padding, padding, 0);
        // Stays hidden unless setTitle is called, so a dialog without a title has no empty gap at
        // the top.
        txt_title.setVisibility(View.GONE);
        layout.addView(txt_title);

        txt_msg = new TextView(context);
        txt_msg.setGravity(Gravity.CENTER);
        txt_msg.setTextSize(16);
        txt_msg.setTextColor(Color.parseColor("#333333"));
        txt_msg.setPadding(padding, padding, padding, padding);
        txt_msg.setVisibility(View.GONE);
        layout.addView(txt_msg);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // A 1 px hairline between the text and the button row.
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        btn_neg = makeButton(Color.parseColor("#333333"));
        // Zero width with weight 1 lets the two buttons share the row equally. When one is GONE,
        // the other takes the whole row.
        buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        line_btn = new View(context);
        line_btn.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Hidden so a single button has no stray divider. show() turns it on only when both
        // buttons are visible.
        line_btn.setVisibility(View.GONE);
        buttons.addView(line_btn, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        btn_pos = makeButton(Color.parseColor("#0EADFF"));
        buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        layout.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Transparent window background, so only the rounded white panel is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    private TextView makeButton(int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(16);
        button.setTextColor(color);
        // Hidden until setPositiveButton or setNegativeButton gives it text.
        button.setVisibility(View.GONE);
        return button;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * Shared by both buttons. It makes the button visible and wraps the caller's listener so the
     * dialog closes after that listener runs.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // Checked here rather than in the setters, so the divider is right whatever order the
        // buttons were set in.
        if (btn_neg.getVisibility() == View.VISIBLE && btn_pos.getVisibility() == View.VISIBLE) {
            line_btn.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }
}
