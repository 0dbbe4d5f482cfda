/*
 * Full-screen photo viewer. onCreate reads the URL extra before initView and initData, so initData
 * can choose between a Picasso load and showing the error drawable straight away. Both the frame
 * and the image send taps to onClick, and either tap ends the activity.
 */
package com.elvolix.dada.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the photo whose URL arrives in the extra "photo" full screen. A tap anywhere closes it.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = PreviewActivity.class.getSimpleName();
    private FrameLayout fl_preview;
    private ImageView iv_preview;
    private String photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // This is null when the extra is absent. initData treats null and "" the same way.
        photo = getIntent().getStringExtra("photo");
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        fl_preview = (FrameLayout) findViewById(R.id.fl_preview);
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
    }

    private void initData() {
        // Picasso refuses an empty path; a missing URL shows the error image straight away.
        if (TextUtils.isEmpty(photo)) {
            iv_preview.setImageResource(R.drawable.image_err);
        } else {
            // The error drawable also replaces a URL that fails to load, not only a missing one.
            Picasso.with(this).load(photo)
                    .error(R.drawable.image_err)
                    .into(iv_preview);
        }
    }

    private void initEvent() {
        fl_preview.setOnClickListener(this);
        // Both views are wired: once the image has a listener, it takes the taps that land on it,
        // so the frame alone would miss them.
        iv_preview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_preview:
            case R.id.iv_preview:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
