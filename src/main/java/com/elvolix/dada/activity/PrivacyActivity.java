/*
 * Shows a privacy screen whose note text follows a switch: turning it on shows privacy_note2 and
 * turning it off shows privacy_note1. The back button closes the screen, and onResume and onPause
 * report page start and page end to Umeng analytics under the class's simple name.
 */
package com.elvolix.dada.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_title;
    private ImageButton bt_edit_back;
    private TextView tv_privacy_note;
    private Switch switch_privacy;
    public static final String TAG=PrivacyActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initView();
        // initEvent must run after initView, because it attaches listeners to the views that
        // initView looks up; in the other order those fields would still be null.
        initEvent();
        initData();
    }

    private void initData() {
    }

    private void initEvent() {
        bt_edit_back.setOnClickListener(this);

        // The listener fires only when the checked state changes, so until the first toggle the
        // note shows whatever text the layout gives it.
        switch_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    tv_privacy_note.setText(R.string.privacy_note2);
                }else {
                    tv_privacy_note.setText(R.string.privacy_note1);
                }
            }
        });
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.privacy);
        tv_privacy_note = (TextView) findViewById(R.id.tv_privacy_note);
        switch_privacy = (Switch) findViewById(R.id.switch_privacy);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_edit_back:
                finish();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The same TAG is passed to onPageEnd in onPause, which keeps this page's start and end
        // reports matched.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
