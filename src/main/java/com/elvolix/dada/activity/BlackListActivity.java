/*
 * Fetches the signed-in user's blocked list each time the screen resumes and shows it through a
 * UserListAdapter that is bound once to the users list. onCreate only wires the views and the
 * adapter. onResume starts initData, whose asynchronous callback refills users in place and
 * toggles the empty-state text. Row taps read users by position to pass an id on, so they rely on
 * the list and the adapter staying in step.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.adapter.UserListAdapter;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.BlackList;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Lists the users the signed-in user has blocked. A row opens that user's profile, where the block
 * can be lifted; the list is reloaded on resume so a lifted block disappears on return.
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the log tag and as the Umeng page name in onResume and onPause.
     */
    public static final String TAG = BlackListActivity.class.getSimpleName();
    private ImageButton bt_edit_back;
    private TextView txt_title;
    private ListView lv_black_list;
    private TextView tv_black_list_empty;
    private UserListAdapter adapter;
    /**
     * The adapter reads this one instance; responses are copied into it.
     */
    private List<BlackList.UsersBean> users = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();
        initEvent();
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("黑名单");
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        lv_black_list = (ListView) findViewById(R.id.lv_black_list);
        tv_black_list_empty = (TextView) findViewById(R.id.tv_black_list_empty);
    }

    private void initEvent() {
        adapter = new UserListAdapter(getApplication(), users);
        lv_black_list.setAdapter(adapter);
        lv_black_list.setOnItemClickListener(this);
        bt_edit_back.setOnClickListener(this);
    }

    private void initData() {
        // USER_ID falls back to 0 when nothing is stored, and that same id goes into both the URL
        // path and the JSON body built from UserId.
        int userId = ShareUtil.getIntData(getApplication(), "USER_ID", 0);
        // The api.example host ends in ".example", so DadaApplication's interceptor sends it to
        // the dada.backend base URL when that property is set. The Authorization header is the
        // stored TOKEN, or "" when none is stored.
        OkHttpUtils.postString()
                .tag(this)
                .url("https://api.example/v1/user/" + userId + "/blacklist")
                .content(new Gson().toJson(new UserId(userId)))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged, so the list and the empty text keep whatever the
                        // last successful load left.
                        Log.i(TAG, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        // error_code arrives as a string and is parsed. Only 0 counts as success;
                        // any other code leaves the shown list as it was.
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            BlackList blackList = JsonUtil.parseJsonToBean(response, BlackList.class);
                            // Clearing and re-adding keeps the one list instance the adapter
                            // holds. A successful response with null users ends with an empty
                            // list, and so the empty text shows.
                            users.clear();
                            if (blackList.users != null) {
                                users.addAll(blackList.users);
                            }
                            adapter.notifyDataSetChanged();
                            // The result follows the size after the refill: 0 users gives VISIBLE,
                            // 3 users gives GONE.
                            tv_black_list_empty.setVisibility(users.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UserActivity.class);
        // This ListView has no header, so position indexes users directly. The blocked user's id
        // travels to UserActivity as the "user_id" extra.
        intent.putExtra("user_id", users.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_edit_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate, and it is the only place the list is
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
