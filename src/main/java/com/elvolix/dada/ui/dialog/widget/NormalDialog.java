/*
 * Message dialog whose views are all built in the constructor. The chained setters only store
 * settings or change the title and content text. show() applies the stored style, button count,
 * texts, sizes and colours before displaying. Three buttons exist (left, middle and right); show()
 * makes either the middle one or the left and right pair visible. Clicks map to listeners by their
 * position in setOnBtnClickL, and a button with no listener closes the dialog itself.
 */
package com.elvolix.dada.ui.dialog.widget;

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

import com.elvolix.dada.animation.BaseAnimatorSet;
import com.elvolix.dada.ui.dialog.listener.OnBtnClickL;

/**
 * A message dialog built in code: title, content and one or two buttons ("确定", or "取消" left and
 * "确定" right unless btnText says otherwise). Style 1 puts title and content on the left, style 2
 * centres them. A button click calls its listener, which closes the dialog itself; a button without
 * a listener just closes it. The show animation plays on the dialog's panel when it appears.
 */
public class NormalDialog extends Dialog {

    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;

    private LinearLayout ll_container;
    private TextView tv_title;
    private TextView tv_content;
    private View v_line_vertical;
    private TextView tv_btn_left;
    private TextView tv_btn_right;
    private TextView tv_btn_middle;

    /**
     * Any value other than STYLE_TWO gets the left-aligned layout in show().
     */
    private int style = STYLE_ONE;
    /**
     * Any value other than 1 shows the two-button pair.
     */
    private int btnNum = 2;
    private String[] btnTexts;
    private float[] btnTextSizes;
    private int[] btnTextColors;
    /**
     * Empty until setOnBtnClickL is called, so every click before that just closes the dialog.
     */
    private OnBtnClickL[] listeners = new OnBtnClickL[0];
    private BaseAnimatorSet showAnim;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 48 px at density 3.0.
        int padding = (int) (16 * density);

        ll_container = new LinearLayout(context);
        ll_container.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        ll_container.setBackground(bg);

        tv_title = new TextView(context);
        tv_title.setTextSize(20);
        tv_title.setTextColor(Color.parseColor("#333333"));
        // Default title, kept unless title() replaces it.
        tv_title.setText("温馨提示");
        tv_title.setPadding(padding, padding, padding, 0);
        ll_container.addView(tv_title);

        tv_content = new TextView(context);
        tv_content.setTextSize(16);
        tv_content.setTextColor(Color.parseColor("#666666"));
        tv_content.setPadding(padding, padding, padding, padding);
        ll_container.addView(tv_content);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        ll_container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout ll_btns = new LinearLayout(context);
        ll_btns.setOrientation(LinearLayout.HORIZONTAL);
        int btnHeight = (int) (45 * density);
        tv_btn_left = makeButton(context, 0);
        ll_btns.addView(tv_btn_left, new LinearLayout.LayoutParams(0, btnHeight, 1));
        v_line_vertical = new View(context);
        v_line_vertical.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // 1 px divider between the left and right buttons, hidden along with them when btnNum is
        // 1.
        ll_btns.addView(v_line_vertical, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        // Placed between the divider and the right button. It is never visible together with the
        // left/right pair, so the row shows one button or two equal-width buttons.
        tv_btn_middle = makeButton(context, 2);
        ll_btns.addView(tv_btn_middle, new LinearLayout.LayoutParams(0, btnHeight, 1));
        tv_btn_right = makeButton(context, 1);
        ll_btns.addView(tv_btn_right, new LinearLayout.LayoutParams(0, btnHeight, 1));
        ll_container.addView(ll_btns);

        // 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        setContentView(ll_container, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * index 0 = left, 1 = right, 2 = middle (the single button).
     */
    private TextView makeButton(Context context, final int index) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(15);
        button.setTextColor(Color.parseColor("#8A000000"));
        // Each button is bound here once to its fixed index. Which listener runs is decided at
        // click time from the current listeners array, so setOnBtnClickL may come after
        // construction.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single button takes the first listener; left and right take the first and
                // the second.
                int i = index == 2 ? 0 : index;
                // A listener is expected to dismiss the dialog itself; a missing or null entry
                // falls back to closing it. Example: with two buttons and only setOnBtnClickL(l0),
                // the left button runs l0 and the right button (index 1) just closes the dialog.
                if (i < listeners.length && listeners[i] != null) {
                    listeners[i].onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public NormalDialog title(String title) {
        tv_title.setText(title);
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        tv_title.setTextColor(color);
        return this;
    }

    public NormalDialog titleTextSize(float size) {
        tv_title.setTextSize(size);
        return this;
    }

    public NormalDialog content(String content) {
        tv_content.setText(content);
        return this;
    }

    public NormalDialog contentTextColor(int color) {
        tv_content.setTextColor(color);
        return this;
    }

    public NormalDialog contentTextSize(float size) {
        tv_content.setTextSize(size);
        return this;
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog btnNum(int btnNum) {
        this.btnNum = btnNum;
        return this;
    }

    /**
     * Texts go by position: the first is for the left or single button, the second for the right.
     * Missing entries use the defaults.
     */
    public NormalDialog btnText(String... texts) {
        btnTexts = texts;
        return this;
    }

    public NormalDialog btnTextSize(float... sizes) {
        btnTextSizes = sizes;
        return this;
    }

    /**
     * Colours follow the same positions as texts and sizes. A missing entry leaves that button's
     * current value.
     */
    public NormalDialog btnTextColor(int... colors) {
        btnTextColors = colors;
        return this;
    }

    public NormalDialog showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return this;
    }

    /**
     * Accepted for the callers, but not played: the listeners go on working right after
     * dismiss(), so the dialog leaves at once instead of after an exit animation.
     */
    public NormalDialog dismissAnim(BaseAnimatorSet dismissAnim) {
        return this;
    }

    /**
     * Index 0 serves the left or single button, index 1 the right button.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    public void show() {
        // Gravity is reapplied on every show(), so style() can change between showings.
        int gravity = style == STYLE_TWO ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL;
        tv_title.setGravity(gravity);
        tv_content.setGravity(gravity);
        TextView[] buttons;
        String[] defaults;
        if (btnNum == 1) {
            buttons = new TextView[]{tv_btn_middle};
            defaults = new String[]{"确定"};
        } else {
            buttons = new TextView[]{tv_btn_left, tv_btn_right};
            defaults = new String[]{"取消", "确定"};
        }
        tv_btn_left.setVisibility(btnNum == 1 ? View.GONE : View.VISIBLE);
        v_line_vertical.setVisibility(btnNum == 1 ? View.GONE : View.VISIBLE);
        tv_btn_right.setVisibility(btnNum == 1 ? View.GONE : View.VISIBLE);
        tv_btn_middle.setVisibility(btnNum == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < buttons.length; i++) {
            // Example: btnNum 2 with btnText("关闭") gives a left button "关闭" and a right button
            // with the default "确定".
            buttons[i].setText(btnTexts != null && i < btnTexts.length ? btnTexts[i] : defaults[i]);
            if (btnTextSizes != null && i < btnTextSizes.length) {
                buttons[i].setTextSize(btnTextSizes[i]);
            }
            if (btnTextColors != null && i < btnTextColors.length) {
                buttons[i].setTextColor(btnTextColors[i]);
            }
        }
        // Shown first so the panel is attached when the animation starts on it.
        super.show();
        if (showAnim != null) {
            showAnim.playOn(ll_container);
        }
    }
}
