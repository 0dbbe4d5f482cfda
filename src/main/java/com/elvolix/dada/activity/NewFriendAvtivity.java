/*
 * Shows the signed-in user's incoming friend requests and lets the search box swap that list for
 * server-side user search results. On create, the request list is fetched once into u_requests,
 * while each edit of the search box posts a search and refills users, and a reply is applied only
 * if the box still holds the text it was sent for. Both lists share one area: either the request
 * list or the search list is visible, and ll_new_friend with tv_new_bg shows the empty state of
 * whichever is showing. Tapping a request row with status 1 confirms it on the server and marks it
 * status 2 locally. Any row or avatar tap opens UserActivity with that user's id.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.RequestFriend;
import com.elvolix.dada.http.Search;
import com.elvolix.dada.model.NewFriends;
import com.elvolix.dada.model.SearchFriends;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.StringFormatUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class NewFriendAvtivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton bt_edit_back;
    EditText edit_search;
    private ListView lv_new_friend;
    public static final String TAG = "NewFriendAvtivity";
    private TextView txt_title;
    private LinearLayout ll_new_friend;
    private NewFriendAdapter adapter;
    private NewFriends newFriends;
    /**
     * Request rows bound by NewFriendAdapter. initData replaces this reference, and the adapter,
     * the item click and the row listeners all read the field at call time, so they always see the
     * latest list.
     */
    private List<NewFriends.URequestsBean> u_requests = new ArrayList<>();
    private ListView lv_search_friend;
    private SearchFriendAdapter searchFriendAdapter;
    private SearchFriends searchFriends;
    /**
     * Search rows bound by SearchFriendAdapter. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    private List<SearchFriends.UsersBean> users = new ArrayList<>();
    /**
     * Last search text, trimmed and lowercased. SearchFriendAdapter reads it for highlighting, and
     * search replies compare against it to drop stale results. It stays null until the first edit
     * of the search box.
     */
    private String search;
    private TextView tv_new_bg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        // initView must run first because initData and initEvent use the views it looks up.
        // initData's request is asynchronous, so initEvent has created the adapter before the
        // reply calls adapter.notifyDataSetChanged.
        initView();
        initData();
        initEvent();

    }

    /**
     * Attaches both adapters and the click listeners, then wires the search box. Both branches of
     * each if attach the adapter, so calling this again reuses the existing adapter instead of
     * making a new one.
     */
    private void initEvent() {
        if (adapter == null) {
            adapter = new NewFriendAdapter();
            lv_new_friend.setAdapter(adapter);
        } else {
            lv_new_friend.setAdapter(adapter);
        }
        if (searchFriendAdapter == null) {
            searchFriendAdapter = new SearchFriendAdapter();
            lv_search_friend.setAdapter(searchFriendAdapter);
        } else {
            lv_search_friend.setAdapter(searchFriendAdapter);
        }
        lv_new_friend.setOnItemClickListener(this);
        // Search results open the profile of the user at the tapped position in users, the same
        // list the search adapter binds.
        lv_search_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplication(), UserActivity.class);
                intent.putExtra("user_id",users.get(position).id);
                startActivity(intent);
            }
        });
        bt_edit_back.setOnClickListener(this);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "  Bob " becomes "bob", which is the form both the request body and
                // the highlighting in SearchFriendAdapter use.
                search=s.toString().trim().toLowerCase();
                Log.i(TAG,search);
                if(!TextUtils.isEmpty(search)){
                    // Keeps the text this request was sent for. If "ab" and then "abc" are typed,
                    // the reply for "ab" no longer matches search and is ignored.
                    final String query = search;
                    // The body is the JSON form of Search(search), sent with the stored token as
                    // the Authorization header. The URL path uses the stored USER_ID, or 0 if none
                    // is saved.
                    OkHttpUtils.postString()
                            .tag(this)
                            .url("https://api.example/v1/user/"+ShareUtil.getIntData(getApplication(),"USER_ID",0)+"/search")
                            .addHeader("Authorization",ShareUtil.getStringData(getApplication(),"TOKEN",""))
                            .content(new Gson().toJson(new Search(search)))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.i(TAG,e.getMessage());
                                    Log.i(TAG,"https://api.example/v1/user/"+ShareUtil.getIntData(getApplication(),"USER_ID",0)+"/search");
                                    Log.i(TAG,new Gson().toJson(new Search(search)));
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    Log.i(TAG,response);
                                    // Needs a numeric error_code field; a missing or non-numeric
                                    // value throws NumberFormatException here. Any nonzero code,
                                    // or a reply for text the box no longer holds, leaves both
                                    // lists unchanged.
                                    if(Integer.parseInt(error_code)==0&&query.equals(search)){
                                        // Clearing before addAll means each accepted reply
                                        // replaces the earlier results instead of appending to
                                        // them.
                                        users.clear();
                                        searchFriends = JsonUtil.parseJsonToBean(response, SearchFriends.class);
                                        users.addAll(searchFriends.users);
                                        searchFriendAdapter.notifyDataSetChanged();
                                        // The search list takes the request list's place. The
                                        // empty panel is then set from the search result count,
                                        // not from u_requests.
                                        lv_new_friend.setVisibility(View.GONE);
                                        lv_search_friend.setVisibility(View.VISIBLE);
                                        if(users.size()>0){
                                            ll_new_friend.setVisibility(View.GONE);
                                        }else {
                                            tv_new_bg.setText(R.string.no_data_new_friend_search);
                                            ll_new_friend.setVisibility(View.VISIBLE);
                                        }

                                    }
                                }
                            });
                }else {
                    // The request list comes back, and with it the panel's no-requests state.
                    lv_search_friend.setVisibility(View.GONE);
                    lv_new_friend.setVisibility(View.VISIBLE);
                    if(u_requests.size()>0){
                        ll_new_friend.setVisibility(View.GONE);
                    }else{
                        ll_new_friend.setVisibility(View.VISIBLE);
                        tv_new_bg.setText(R.string.no_data_new_friend);
                    }
                }
            }
        });
    }

    private void initView() {
        edit_search = (EditText) findViewById(R.id.edit_search);
        txt_title = (TextView) findViewById(R.id.txt_title);
        tv_new_bg = (TextView) findViewById(R.id.tv_new_bg);
        txt_title.setText(R.string.new_friend);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        ll_new_friend = (LinearLayout) findViewById(R.id.ll_new);
        lv_new_friend = (ListView) findViewById(R.id.lv_new_friend);
        lv_search_friend = (ListView) findViewById(R.id.lv_search_friend);

    }
    /**
     * Fetches the pending friend requests once per onCreate, with the same USER_ID path and token
     * header as the search. Only a reply with error_code 0 updates u_requests and the empty panel.
     * A network error is only logged.
     */
    protected void initData() {
        OkHttpUtils.get().tag(this)
                .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(),"USER_ID",0) + "/friend/requests")
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(),"TOKEN",""))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG,e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                String error_code = JsonUtil.getFieldValue(response, "error_code");
                if (Integer.parseInt(error_code) == 0) {
                    newFriends= JsonUtil.parseJsonToBean(response, NewFriends.class);
                    // Replaces the list reference. The adapter reads the field, so the
                    // notifyDataSetChanged below picks up the new rows. A response without the
                    // array gives an empty list.
                    u_requests = newFriends.u_requests != null ? newFriends.u_requests : new ArrayList<NewFriends.URequestsBean>();
                    // Sets the empty state even if the search list is showing at that moment. The
                    // panel text then describes requests until the next search reply or the next
                    // edit of the box.
                    if(u_requests.size()>0){
                        ll_new_friend.setVisibility(View.GONE);
                    }else{
                        ll_new_friend.setVisibility(View.VISIBLE);
                        tv_new_bg.setText(R.string.no_data_new_friend);
                    }
                    adapter.notifyDataSetChanged();
                    Log.i(TAG, response);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("user_id", u_requests.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_edit_back:
                finish();
                break;
        }
    }

    /**
     * Binds u_requests by position. getItem returns null and getItemId returns 0, so every lookup
     * here and in the listeners indexes u_requests directly.
     */
    class NewFriendAdapter extends BaseAdapter {
        public NewFriendAdapter() {
        }

        @Override
        public int getCount() {
            // A response lacking the u_requests array already gives an empty list in initData.
            return u_requests != null ? u_requests.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so its child views are looked up
            // only once, when the row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_new_friend, null);
                holder = new ViewHolder();
                holder.iv_friend_avatar = (CircleImageView) convertView.findViewById(R.id.iv_friend_avatar);
                holder.tv_friend_nickname = (TextView) convertView.findViewById(R.id.tv_friend_nickname);
                holder.tv_friend_add_al = (TextView) convertView.findViewById(R.id.tv_friend_add_al);
                holder.tv_friend_accept = (TextView) convertView.findViewById(R.id.tv_friend_accept);
                holder.tv_new_friend_id = (TextView) convertView.findViewById(R.id.tv_new_friend_id);
                holder.rl_new_friend_ac = (RelativeLayout) convertView.findViewById(R.id.rl_new_friend_ac);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_friend_nickname.setText(u_requests.get(position).nickname);
            Glide.with(getApplication())
                    .load(u_requests.get(position).avatar)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.head_p3)
                    .error(R.drawable.head_p3)
                    .into(holder.iv_friend_avatar);
            // Status 2 shows the tv_friend_add_al view and hides the accept view, and status 1
            // does the reverse. The confirm path below moves a row from 1 to 2.
            if (u_requests.get(position).status == 2) {
                holder.tv_friend_add_al.setVisibility(View.VISIBLE);
                holder.tv_friend_accept.setVisibility(View.GONE);
            }else if(u_requests.get(position).status == 1 ){
                holder.tv_friend_add_al.setVisibility(View.GONE);
                holder.tv_friend_accept.setVisibility(View.VISIBLE);
            }
            // Copies the holder into a final variable so the anonymous listener and the network
            // callback can update this row's views.
            final ViewHolder holderCopy = holder;
            // The listener is set again on every bind, so it always uses the current position. A
            // tap only sends a request while the row is in status 1, and the body is RequestFriend
            // built from the requester's id.
            holder.rl_new_friend_ac.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (u_requests.get(position).status == 1) {
                        OkHttpUtils.postString().tag(this)
                                .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID",0)+ "/friend/confirm")
                                .content(new Gson().toJson(new RequestFriend(u_requests.get(position).id)))
                                .mediaType(MediaType.parse("application/json;charset=utf-8"))
                                .addHeader("Authorization", ShareUtil.getStringData(getApplication(),"TOKEN",""))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastUtil.show(getApplication(),e.getMessage());
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.i(TAG, response);
                                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                                        if (Integer.parseInt(error_code) == 0) {
                                            ToastUtil.show(getApplication(),"已添加好友");
                                            // Updates the model and this row's views directly;
                                            // notifyDataSetChanged redraws the rows in case this
                                            // one now shows another request.
                                            u_requests.get(position).setStatus(2);
                                            holderCopy.tv_friend_add_al.setVisibility(View.VISIBLE);
                                            holderCopy.tv_friend_accept.setVisibility(View.GONE);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                }
            });
            // The avatar gets its own listener, so a tap on it opens the profile instead of
            // triggering the row's confirm action.
            holder.iv_friend_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(), UserActivity.class);
                    intent.putExtra("user_id",u_requests.get(position).id);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_friend_avatar;
            TextView tv_friend_nickname;
            TextView tv_friend_add_al;
            TextView tv_friend_accept;
            TextView tv_new_friend_id;
            RelativeLayout rl_new_friend_ac;
        }
    }

    /**
     * Binds users by position and highlights the part of each row that matches search. The four
     * fields are scratch values that every getView call overwrites.
     */
    class SearchFriendAdapter extends BaseAdapter {
        private String nickname;
        private StringFormatUtil spanStr;
        private String username;
        private String mobile;
        public SearchFriendAdapter() {
        }

        @Override
        public int getCount() {
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplication(), R.layout.item_search_friend, null);
                holder = new ViewHolder();
                holder.iv_friend_avatar = (CircleImageView) convertView.findViewById(R.id.iv_friend_avatar);
                holder.tv_friend_nickname = (TextView) convertView.findViewById(R.id.tv_friend_nickname);
                holder.tv_new_friend_id = (TextView) convertView.findViewById(R.id.tv_new_friend_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The ID and phone lines are built from the lowercased username and mobile with a text
            // prefix, and they are matched against search, which is also lowercase.
            nickname = users.get(position).nickname;
            username = "ID:"+users.get(position).username.toLowerCase();
            mobile = "手机号:"+users.get(position).mobile.toLowerCase();
            Glide.with(getApplication())
                    .load(users.get(position).avatar)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.head_p3)
                    .error(R.drawable.head_p3)
                    .into(holder.iv_friend_avatar);
            // Matches are tried in order: nickname, then username, then mobile. For search "ab"
            // and nickname "Abby", the nickname is highlighted and the ID line is shown plain. For
            // nickname "Carl" with username "abc9", the nickname is plain and the ID line is
            // highlighted.
            if (search.length() != 0) {
                if(nickname.toLowerCase().contains(search)){
                    spanStr = new StringFormatUtil(getApplication(), nickname, search, R.color.text732BFC).fillColor();
                    holder.tv_friend_nickname.setText(spanStr.getResult());
                    holder.tv_new_friend_id.setText(username);
                }else {
                    holder.tv_friend_nickname.setText(nickname);
                    if(username.toLowerCase().contains(search)){
                        spanStr = new StringFormatUtil(getApplication(), username, search, R.color.text732BFC).fillColor();
                        holder.tv_new_friend_id.setText(spanStr.getResult());
                    }else if(mobile.toLowerCase().contains(search)){
                        spanStr = new StringFormatUtil(getApplication(), mobile, search, R.color.text732BFC).fillColor();
                        holder.tv_new_friend_id.setText(spanStr.getResult());
                    }
                }
            }
            // The avatar opens the same profile as a tap on the row.
            holder.iv_friend_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(), UserActivity.class);
                    intent.putExtra("user_id",users.get(position).id);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_friend_avatar;
            TextView tv_friend_nickname;
            TextView tv_new_friend_id;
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
