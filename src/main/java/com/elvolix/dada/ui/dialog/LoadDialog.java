/*
 * Modal loading indicator showing a spinner and a short text on a dark rounded panel, controlled
 * through static methods keyed by context. show() creates and records a dialog for the context
 * unless the one recorded for it is still showing. dismiss() drops the record and closes the
 * dialog.
 */
package com.elvolix.dada.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading spinner: at most one per context. show() while one is up for that context does
 * nothing; dismiss(context) closes it.
 */
public class LoadDialog extends Dialog {

    /**
     * At most one entry per context. The map holds its keys weakly.
     */
    private static final Map<Context, LoadDialog> dialogs = new WeakHashMap<>();

    private LoadDialog(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the panel do not close it.
        setCanceledOnTouchOutside(false);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);
        layout.addView(new ProgressBar(context));
        TextView tv_load_msg = new TextView(context);
        // A null message falls back to the default text.
        tv_load_msg.setText(msg == null ? "加载中..." : msg);
        tv_load_msg.setTextColor(Color.WHITE);
        tv_load_msg.setTextSize(14);
        tv_load_msg.setPadding(0, padding / 2, 0, 0);
        layout.addView(tv_load_msg);
        setContentView(layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String msg) {
        LoadDialog dialog = dialogs.get(context);
        // A second show() for the same context is ignored while the first is up, and its message
        // is not applied.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // An entry that exists but is no longer showing is replaced by a new dialog.
        dialog = new LoadDialog(context, msg);
        dialogs.put(context, dialog);
        dialog.show();
    }

    public static void dismiss(Context context) {
        // Removed before closing, so the next show() for this context always builds a new dialog.
        LoadDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
