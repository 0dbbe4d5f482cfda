/*
 * Builds the chat screen from the intent's data URI. The title text falls back to the targetId
 * parameter when title is missing or empty, and a Rong ConversationFragment is given the same URI.
 * The fragment is added only on a fresh start.
 */
package com.elvolix.dada.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 会话界面, 打开方式 rong://com.elvolix.dada/conversation/private?targetId=..&title=..
 * 标题显示 title, 会话内容由融云的 ConversationFragment 显示.
 */
public class ConversationActivity extends BaseActivity {

    private static final String TAG = ConversationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Uri uri = getIntent().getData();
        TextView tv_conversation_title = (TextView) findViewById(R.id.tv_conversation_title);
        String title = uri == null ? null : uri.getQueryParameter("title");
        // When the URI itself is missing, title is null and the condition fails, so the title text
        // is set to null.
        tv_conversation_title.setText(TextUtils.isEmpty(title) && uri != null ? uri.getQueryParameter("targetId") : title);
        // After a restore, the fragment manager recreates the earlier fragment on its own, so
        // adding another here would stack a second fragment in fl_conversation.
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setUri(uri);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_conversation, fragment).commit();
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
