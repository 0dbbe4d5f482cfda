/*
 * Loads the signed-in user's friends and the count of waiting requests from user/{id}/friends on
 * each resume. They show in a ListView that has one inflated header row above the UserListAdapter
 * rows. onCreate attaches the header and then, in initEvent, binds the adapter to the friends list
 * once. The response callback updates the count badge and refills friends in place. Taps on the
 * header's request row go through onClick to NewFriendAvtivity, and taps on friend rows go through
 * onItemClick to a private RongIM conversation.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.adapter.UserListAdapter;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.model.BlackList;
import com.elvolix.dada.model.PhoneBean;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import okhttp3.Call;

/**
 * The friends list. Its header row opens the friend requests and shows how many wait; a friend
 * row opens a private chat with that friend. The list is reloaded on every resume, so a request
 * accepted on NewFriendAvtivity shows on return.
 */
public class ChatListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = ChatListActivity.class.getSimpleName();
    private ImageButton bt_edit_back;
    private TextView txt_title;
    private ListView lv_chat_list;
    private RelativeLayout rl_chat_new_friend;
    private TextView tv_chat_wait_count;
    private UserListAdapter adapter;
    /**
     * The adapter reads this one instance; responses are copied into it.
     */
    private List<BlackList.UsersBean> friends = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        initView();
        initEvent();
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("好友列表");
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        lv_chat_list = (ListView) findViewById(R.id.lv_chat_list);
        // The header is inflated without a parent, so its views are found through
        // header.findViewById and not through the activity's own lookup.
        View header = View.inflate(this, R.layout.header_chat_list, null);
        rl_chat_new_friend = (RelativeLayout) header.findViewById(R.id.rl_chat_new_friend);
        tv_chat_wait_count = (TextView) header.findViewById(R.id.tv_chat_wait_count);
        // This runs in initView, before setAdapter in initEvent, which is the order older ListView
        // versions require. The header then takes item position 0, which onItemClick subtracts.
        lv_chat_list.addHeaderView(header);
    }

    private void initEvent() {
        adapter = new UserListAdapter(getApplication(), friends);
        lv_chat_list.setAdapter(adapter);
        lv_chat_list.setOnItemClickListener(this);
        // The request row has its own click listener, so its taps reach onClick and not
        // onItemClick.
        rl_chat_new_friend.setOnClickListener(this);
        bt_edit_back.setOnClickListener(this);
    }

    private void initData() {
        // The stored USER_ID, or 0 when none is stored, goes into the path. The Authorization
        // header is the stored TOKEN, or "" when none is stored.
        OkHttpUtils.get()
                .tag(this)
                .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/friends")
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged, so the badge and the list keep the state of the
                        // last successful load.
                        Log.i(TAG, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        // Only error_code 0 updates the screen; any other code leaves the badge
                        // and the list untouched.
                        if (Integer.parseInt(error_code) == 0) {
                            PhoneBean phoneBean = JsonUtil.parseJsonToBean(response, PhoneBean.class);
                            // With wait_add_count 3 the badge shows "3". With 0, or anything below
                            // it, the badge is hidden.
                            if (phoneBean.wait_add_count > 0) {
                                tv_chat_wait_count.setText("" + phoneBean.wait_add_count);
                                tv_chat_wait_count.setVisibility(View.VISIBLE);
                            } else {
                                tv_chat_wait_count.setVisibility(View.GONE);
                            }
                            // The list is refilled in place because the adapter holds this
                            // instance. A null friends array empties the list.
                            friends.clear();
                            if (phoneBean.friends != null) {
                                friends.addAll(phoneBean.friends);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chat_new_friend:
                Intent intent = new Intent(this, NewFriendAvtivity.class);
                startActivity(intent);
                break;
            case R.id.bt_edit_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header row, so the friend index is shifted by it.
        int index = position - lv_chat_list.getHeaderViewsCount();
        if (index < 0 || index >= friends.size()) return;
        BlackList.UsersBean friend = friends.get(index);
        // RongIM takes the target id as a string, so the numeric id is turned into text (for
        // example 42 becomes "42"), and the nickname is passed as the title.
        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, friend.id + "", friend.nickname);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, so this is the only place the friends are
        // fetched.
        initData();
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
