/*
 * Shows a feed of nearby posts in a pull-to-refresh list and lets a logged-in user answer a post
 * through a popup. A one-shot location fix leads to refreshData, which posts the coordinates and
 * before_timestamp, prepends the returned posts, trims the list to ten and sets later_timestamp;
 * load-more posts later_timestamp instead and appends. The posts list is shared by both requests,
 * by HomeListAdapter and by every click handler, which all index it by adapter position. Answering
 * either sends a chat text directly, or first calls the reply endpoint and sends a post card and
 * then the text through RongIM. A HomeListEvent on EventBus also triggers a refresh.
 */
package com.elvolix.dada.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.LoginActivity;
import com.elvolix.dada.activity.PreviewActivity;
import com.elvolix.dada.activity.QuestionDetailActivity;
import com.elvolix.dada.activity.UserActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.common.AppManager;
import com.elvolix.dada.event.HomeListEvent;
import com.elvolix.dada.http.HomePosts;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.HomeFeed;
import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.LoadMoreView;
import com.elvolix.dada.ui.dialog.LoadDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.KeyBoardUtils;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.StringFormatUtil;
import com.elvolix.dada.utils.TimeUtils;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment whose view setup in initView wires location, EventBus, the refresh and load-more
 * listeners and the adapter; initData does nothing, so all setup happens there.
 */
public class HomeListFragment extends BaseFragment {
    private final String TAG = HomeListFragment.class.getSimpleName();
    /*页面大小*/
    private int pageSize = 10;
    /**
     * Created in initLocation in single-shot mode, so each startLocation call gives one callback
     * to mLocationListener; pull-to-refresh restarts it rather than requesting posts directly.
     */
    public AMapLocationClient mLocationClient = null;
    private LoadMoreView loadMoreView;
    private HomeListAdapter adapter;
    private ImageAdapter imageAdapter;
    /**
     * Both coordinates stay 0.0 until the first successful fix and are sent in every refresh and
     * load-more body; a HomeListEvent refresh before any fix would therefore send 0,0.
     */
    private double Longitude;
    private double Latitude;
    private FamiliarRefreshRecyclerView rv_home_list;
    private LinearLayout ll_home_list;
    /**
     * Built from the popup text on each send tap and read later by the RongIM callbacks, so a
     * newer tap replaces the message a pending send will use.
     */
    private TextMessage myTextMessage;
    /**
     * Holds the most recently opened popup; the send callbacks dismiss whatever popup this field
     * refers to when they finish.
     */
    private PopupWindow popupWindow;
    /**
     * JSON of the answered post, carried as the data of the LKChatPostMessage card sent to the
     * post's author.
     */
    private String extra;
    /**
     * Backing list for HomeListAdapter: refreshData inserts at the front and trims to ten,
     * load-more appends at the end, and row positions index straight into it.
     */
    private List<HomeFeed.PostsBean> posts = new ArrayList<>();
    /**
     * Scratch list used only by refreshData to hold the first ten posts while the rest are
     * dropped; it is cleared before each use.
     */
    private List<HomeFeed.PostsBean> retain = new ArrayList<>();
    /**
     * Refresh cursor sent as the fifth HomePosts field; it is 0 on the first request and is
     * replaced only by a refresh response that contains posts.
     */
    private double before_timestamp = 0;
    /**
     * Load-more cursor sent as the last HomePosts field; a refresh sets it from the response or
     * from the last kept post, and each non-empty load-more page advances it.
     */
    private double later_timestamp = 0;
    private AMapLocationClientOption mLocationOption;


    /**
     * 高德直接定位
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null callback is ignored entirely, which leaves the refresh spinner running.
            if (amapLocation != null) {
                // Only a fix with error code 0 is used. It is stored in the fields used for
                // requests, and also as strings under lat and lng, which the rows read for
                // distances. The refresh runs after both are saved. A failed fix is logged and
                // stops the spinner.
                if (amapLocation.getErrorCode() == 0) {
                    Latitude = amapLocation.getLatitude();
                    Longitude = amapLocation.getLongitude();
                    ShareUtil.saveStringData(context, "lng", Longitude + "");
                    ShareUtil.saveStringData(context, "lat", Latitude + "");
                    refreshData();
                } else {
                    Log.e("AMapErr", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // Posted like the spinner's start in initView, so a fix that fails before
                    // the list is shown still stops it.
                    rv_home_list.post(new Runnable() {
                        @Override
                        public void run() {
                            rv_home_list.pullRefreshComplete();
                        }
                    });
                }
            }
        }
    };
    private LatLng startLatlng;
    private LatLng endLatlng;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        initLocation();
        EventBus.getDefault().register(this);
        // The list is found by its view tag, not by id, so the layout must set that tag on the
        // refresh list.
        rv_home_list = (FamiliarRefreshRecyclerView) view.findViewWithTag("rv_home_list");
        ll_home_list = (LinearLayout) view.findViewById(R.id.ll_home_list);
        // The adapter survives view recreation, so posts loaded earlier are shown again at once
        // when the fragment's view is rebuilt; only the new list view is attached to it.
        if (adapter == null) {
            adapter = new HomeListAdapter();
            rv_home_list.setAdapter(adapter);
        } else {
            rv_home_list.setAdapter(adapter);
        }
        //首先执行一次刷新
        rv_home_list.post(new Runnable() {
            @Override
            public void run() {
                rv_home_list.setRefreshing(true);
            }
        });
        rv_home_list.setPullRefreshEnabled(true);
        //刷新监听
        rv_home_list.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Each pull asks for a fresh one-shot fix; the listener then saves the
                        // coordinates and calls refreshData, so a refresh always uses the newest
                        // position it could get.
                        mLocationClient.startLocation();
                    }
                });
        // Footer shown by the list while a load-more request is running; loadMoreComplete hides it
        // again.
        loadMoreView = new LoadMoreView(context);
        rv_home_list.setColorSchemeColors(Color.BLUE);
        rv_home_list.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, final int position) {
                ToastUtil.show(context, position + "");
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                // The clicked position is used as an index into posts, so it only matches while
                // the list and the adapter agree.
                intent.putExtra("post_id", posts.get(position).id);
                startActivity(intent);
            }
        });

        rv_home_list.setLoadMoreView(loadMoreView);
        rv_home_list.setLoadMoreEnabled(true);
        rv_home_list.setOnLoadMoreListener(new FamiliarRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //调用接口完成加载更多逻辑
                OkHttpUtils.postString()
                        .tag(this)
                        .url("https://api.service.example/v1/posts/")
                        .addHeader("Authorization", ShareUtil.getStringData(context, "TOKEN", ""))
                        .content(new Gson().toJson(new HomePosts(pageSize, Latitude, Longitude, 0, 0, later_timestamp)))
                        .mediaType(MediaType.parse("application/json"))
                        .build()
                        .execute(new StringCallback() {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                rv_home_list.loadMoreComplete();
                                ToastUtil.show(context, e.getMessage());
                                Log.i(TAG, new Gson().toJson(new HomePosts(pageSize, Latitude, Longitude, 0, 0, later_timestamp)));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.i(TAG, response);
                                Log.i(TAG, new Gson().toJson(new HomePosts(pageSize, Latitude, Longitude, 0, 0, later_timestamp)));
                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                // The footer is ready for the next page whatever the answer.
                                // Posts are appended only when error_code is 0.
                                rv_home_list.loadMoreComplete();
                                // Non-zero codes end here with no change to the list or the
                                // cursor.
                                if (Integer.parseInt(error_code) == 0) {
                                    HomeFeed homeFeed = JsonUtil.parseJsonToBean(response, HomeFeed.class);
                                    if (homeFeed != null) {
                                        if (homeFeed.posts != null) {
                                            if (homeFeed.posts.size() != 0) {
                                                //刷新数据
                                                later_timestamp = homeFeed.later_timestamp;
                                                Log.i(TAG, "later_timestamp:" + later_timestamp);
                                                // New rows are appended in server order after the
                                                // existing ones, unlike refreshData which inserts at
                                                // the front.
                                                posts.addAll(homeFeed.posts);
                                                rv_home_list.loadMoreComplete();
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                rv_home_list.loadMoreComplete();
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mLocationOption.setWifiActiveScan(true);//可选，设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setMockEnable(false);//可选，设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationClient.setLocationOption(mLocationOption);
        // The callback of this first fix is what runs the first refreshData.
        mLocationClient.startLocation();
    }

    //EventBus通过这个标签实现和订阅方法之间的联系。
    @Subscribe
    public void onMessageEvent(HomeListEvent event) {
        refreshData();
    }

    @Subscribe
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call and the fix started in initView.
        EventBus.getDefault().unregister(this);
        mLocationClient.stopLocation();
    }

    /**
     * Fetches posts newer than before_timestamp and merges them at the top of the list; it is
     * called from the location listener and from onMessageEvent, and updates both timestamps and
     * the empty-state view.
     */
    private void refreshData() {
        //调用接口完成刷新逻辑
        OkHttpUtils.postString()
                .tag(this)
                .url("https://api.service.example/v1/posts/")
                .addHeader("Authorization", ShareUtil.getStringData(context, "TOKEN", ""))
                .content(new Gson().toJson(new HomePosts(pageSize, Latitude, Longitude, 0, before_timestamp, 0)))
                .mediaType(MediaType.parse("application/json"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only the spinner is stopped; posts and cursors stay
                        // as they were.
                        if (rv_home_list.isRefreshing()) {
                            rv_home_list.pullRefreshComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        Log.i(TAG, new Gson().toJson(new HomePosts(pageSize, Latitude, Longitude, 0, before_timestamp, 0)));
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        // The body is parsed whatever error_code says, and only the presence of
                        // posts decides whether the list changes.
                        HomeFeed homeFeed = JsonUtil.parseJsonToBean(response, HomeFeed.class);
                        // An answer without posts, e.g. an error_code, ends the refresh too.
                        if (rv_home_list.isRefreshing()) {
                            rv_home_list.pullRefreshComplete();
                        }
                        if (homeFeed != null) {
                            if (homeFeed.posts != null) {
                                Log.i(TAG, homeFeed.posts.size() + "");
                                if (homeFeed.posts.size() != 0) {
                                    //刷新数据
                                    retain.clear();
                                    before_timestamp = homeFeed.before_timestamp;
                                    later_timestamp = homeFeed.later_timestamp;
                                    // New posts go in at index 0 keeping their server order, so
                                    // the newest batch sits above the rows already shown.
                                    posts.addAll(0, homeFeed.posts);
                                    Log.i(TAG, posts.size() + "");
                                    //保留10条最新数据
                                    if (posts.size() > 10) {
                                        for (int i = 0; i < 10; i++) {
                                            retain.add(posts.get(i));
                                        }
                                        posts.retainAll(retain);
                                        //将最后一条数据的更新时间作为加载更多的起始时间
                                        later_timestamp = posts.get(posts.size() - 1).last_updated;
                                    }
                                    if (rv_home_list.isRefreshing()) {
                                        rv_home_list.pullRefreshComplete();
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (rv_home_list.isRefreshing()) {
                                        rv_home_list.pullRefreshComplete();
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                // The empty-state layout shows only when no posts remain after a
                                // response that had a posts array; a response without one leaves
                                // it unchanged.
                                if (posts.size() > 0) {
                                    ll_home_list.setVisibility(View.GONE);
                                } else {
                                    ll_home_list.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Looks up each row's child views once so binding can set them without searching the layout
     * again.
     */
    class HomeListViewHolder extends RecyclerView.ViewHolder {
        public HomeListViewHolder(View itemView) {
            super(itemView);
            iv_home_avatar = (CircleImageView) itemView.findViewById(R.id.iv_home_avatar);
            tv_home_list_content = (TextView) itemView.findViewById(R.id.tv_home_list_content);
            tv_home_list_nickname = (TextView) itemView.findViewById(R.id.tv_home_list_nickname);
            tv_home_list_count = (TextView) itemView.findViewById(R.id.tv_home_list_count);
            tv_home_list_dis = (TextView) itemView.findViewById(R.id.tv_home_list_dis);
            tv_home_list_money = (TextView) itemView.findViewById(R.id.tv_home_list_money);
            tv_home_list_time = (TextView) itemView.findViewById(R.id.tv_home_list_time);
            tv_home_list_answer_question = (TextView) itemView.findViewById(R.id.tv_home_list_answer_question);
            rv_home_grid = (RecyclerView) itemView.findViewById(R.id.rv_home_grid);
            rl_home_list_ans_que = (RelativeLayout) itemView.findViewById(R.id.rl_home_list_ans_que);
            iv_home_list_gender = (ImageView) itemView.findViewById(R.id.iv_home_list_gender);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
        }

        CircleImageView iv_home_avatar;
        TextView tv_home_list_content;
        TextView tv_home_list_nickname;
        TextView tv_home_list_count;
        TextView tv_home_list_dis;
        TextView tv_home_list_money;
        TextView tv_home_list_time;
        TextView tv_home_list_answer_question;
        ImageView iv_home_list_gender;
        RecyclerView rv_home_grid;
        RelativeLayout rl_home_list_ans_que;
        CardView card_view;
    }

    /**
     * Reads the fragment's posts list directly, so any change to posts must be followed by a
     * notify call before the list draws again.
     */
    class HomeListAdapter extends RecyclerView.Adapter<HomeListViewHolder> {

        @Override
        public HomeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final HomeListViewHolder holder, final int position) {
            final List<String> images_url = posts.get(position).images_url;
            // A location longer than one character is appended after a # and coloured. For
            // example, title Lunch with location Park shows Lunch#Park with #Park in the
            // text732BFC colour; an empty or one-character location shows the title alone.
            if (posts.get(position).location.length() > 1) {
                StringFormatUtil spanStr = new StringFormatUtil(context, posts.get(position).title + "#" + posts.get(position).location, "#" + posts.get(position).location, R.color.text732BFC).fillColor();
                holder.tv_home_list_content.setText(spanStr.getResult());
            } else {
                holder.tv_home_list_content.setText(posts.get(position).title);
            }
            // The reward count text is filled in but the view is then hidden, so it is never shown
            // in a row.
            holder.tv_home_list_count.setText(posts.get(position).reward_count + "人已获得悬赏");
            holder.tv_home_list_count.setVisibility(View.GONE);
            // Only is_reward equal to 1 shows the price; INVISIBLE keeps the row height the same
            // in both cases.
            if (posts.get(position).is_reward == 1) {
                holder.tv_home_list_money.setVisibility(View.VISIBLE);
                holder.tv_home_list_money.setText("悬赏:" + posts.get(position).reward_price + "元");
            } else {
                holder.tv_home_list_money.setVisibility(View.INVISIBLE);
            }
            //传进距离以米为单位
            int distance = (int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(context, "lat", "0")), Double.parseDouble(ShareUtil.getStringData(context, "lng", "0"))), new LatLng(posts.get(position).lat, posts.get(position).lng));
            // The device side of the distance comes from the lat/lng strings saved by the location
            // listener; before any fix there are none and no distance shows. Distances over
            // 1000 m show in km with one decimal: 1234 m gives round(12.34) = 12, so 1.2公里.
            // Exactly 1000 m still shows as 1000米.
            if (ShareUtil.getStringData(context, "lat", "").isEmpty()) {
                holder.tv_home_list_dis.setText("");
            } else if (distance > 1000) {
                holder.tv_home_list_dis.setText(Math.round(distance / 100.0) / 10.0 + "公里");
            } else {
                holder.tv_home_list_dis.setText(distance + "米");
            }
            // Opening a profile needs a login; without one the tap goes to LoginActivity instead.
            holder.iv_home_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppManager.isHasLogin()) {
                        Intent intent = new Intent(context, UserActivity.class);
                        intent.putExtra("user_id", posts.get(position).user.id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            holder.tv_home_list_nickname.setText(posts.get(position).user.nickname);
            // last_updated is cast to int and passed as a string to TimeUtils, so any fractional
            // part is dropped first.
            holder.tv_home_list_time.setText(TimeUtils.getStandardDate((int) posts.get(position).last_updated + ""));
            // Gender 1 and 2 pick an icon; any other value sets no image in this bind.
            if (posts.get(position).user.gender == 1) {
                holder.iv_home_list_gender.setImageResource(R.drawable.male);
            } else if (posts.get(position).user.gender == 2) {
                holder.iv_home_list_gender.setImageResource(R.drawable.female);
            }
            // The post author's own rows are labelled as a detail link, and the click handler
            // below checks the same id before offering the answer popup.
            if (posts.get(position).user.id == ShareUtil.getIntData(context, "USER_ID", 0)) {
                holder.tv_home_list_answer_question.setText(R.string.question_detail);
            } else {
                holder.tv_home_list_answer_question.setText(R.string.answer_this_question);
            }
            // A new 3-column ImageAdapter is made on each bind; the imageAdapter field ends up
            // holding the one from the most recent bind.
            if (posts.get(position).images_url != null && images_url.size() > 0) {
                imageAdapter = new ImageAdapter(context, images_url);
                holder.rv_home_grid.setLayoutManager(new GridLayoutManager(context, 3));
                holder.rv_home_grid.setAdapter(imageAdapter);
                holder.rv_home_grid.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();
            } else {
                holder.rv_home_grid.setVisibility(View.GONE);
            }
            // Opens the post detail when logged in; otherwise it goes to the login screen.
            holder.tv_home_list_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppManager.isHasLogin()) {
                        Intent intent = new Intent(context, QuestionDetailActivity.class);
                        intent.putExtra("post_id", posts.get(position).id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }

                }
            });
            // Needs a login; the author goes to the detail screen, anyone else gets a popup with
            // the post summary and an answer field.
            holder.rl_home_list_ans_que.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppManager.isHasLogin()) {
                        if (posts.get(position).user.id == ShareUtil.getIntData(context, "USER_ID", 0)) {
                            holder.tv_home_list_answer_question.setText(R.string.question_detail);
                            Intent intent = new Intent(context, QuestionDetailActivity.class);
                            intent.putExtra("post_id", posts.get(position).id);
                            startActivity(intent);
                        } else {
                            // The popup view is inflated anew on each tap, so nothing typed
                            // earlier is kept between openings.
                            View pop = LayoutInflater.from(context).inflate(R.layout.popwindow_home, null);
                            CircleImageView iv_pop_avatar = (CircleImageView) pop.findViewById(R.id.iv_pop_avatar);
                            final TextView tv_pop_content = (TextView) pop.findViewById(R.id.tv_pop_content);
                            TextView tv_pop_nickname = (TextView) pop.findViewById(R.id.tv_pop_nickname);
                            TextView tv_pop_dis = (TextView) pop.findViewById(R.id.tv_pop_dis);
                            TextView tv_pop_money = (TextView) pop.findViewById(R.id.tv_pop_money);
                            TextView tv_pop_time = (TextView) pop.findViewById(R.id.tv_pop_time);
                            final EditText et_pop_ans_que = (EditText) pop.findViewById(R.id.et_pop_ans_que);
                            ImageView iv_pop_gender = (ImageView) pop.findViewById(R.id.iv_pop_gender);
                            final ImageView pop_plane = (ImageView) pop.findViewById(R.id.pop_plane);
                            // The keyboard is opened for the answer field as soon as the popup is
                            // built.
                            KeyBoardUtils.openKeyboard(et_pop_ans_que, context);
                            pop_plane.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The message object is made before the emptiness check; for
                                    // blank or all-space input only a toast appears and nothing is
                                    // sent.
                                    myTextMessage = TextMessage.obtain(et_pop_ans_que.getText().toString().trim());//创建一条消息
                                    if (TextUtils.isEmpty(et_pop_ans_que.getText().toString().trim())) {
                                        ToastUtil.show(context, "请输入您的答案");
                                    } else {
                                        LoadDialog.show(context);
                                        // The send button stays unclickable until a callback
                                        // re-enables it, so a second tap cannot start a second
                                        // send while one is pending.
                                        pop_plane.setClickable(false);
                                        // did_give_answer equal to 1 means a reply was already
                                        // registered, so the text goes straight to the author as a
                                        // private chat without the reply request.
                                        if (posts.get(position).did_give_answer == 1) {
                                            // The conversation target is the author's numeric user
                                            // id turned into a string.
                                            Message myMessage = Message.obtain("" + posts.get(position).user.id, Conversation.ConversationType.PRIVATE, myTextMessage);
                                            RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                                                @Override
                                                public void onAttached(Message message) {
                                                }

                                                @Override
                                                public void onSuccess(Message message) {
                                                    pop_plane.setClickable(true);
                                                    LoadDialog.dismiss(context);
                                                    KeyBoardUtils.closeKeyboard(et_pop_ans_que, context);
                                                    if (popupWindow.isShowing()) {
                                                        popupWindow.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                                    pop_plane.setClickable(true);
                                                    LoadDialog.dismiss(context);
                                                    ToastUtil.show(context, "发送失败");
                                                }
                                            });
                                        } else {
                                            //调用回答接口
                                            OkHttpUtils.postString()
                                                    .tag(this)
                                                    .url("https://api.service.example/v1/post/" + posts.get(position).id + "/reply")
                                                    .addHeader("Authorization", ShareUtil.getStringData(context, "TOKEN", ""))
                                                    .content(new Gson().toJson(new UserId(ShareUtil.getIntData(context, "USER_ID", 0))))
                                                    .mediaType(MediaType.parse("application/json"))
                                                    .build()
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onError(Call call, Exception e, int id) {
                                                            pop_plane.setClickable(true);
                                                            ToastUtil.show(context, "发送失败");
                                                            LoadDialog.dismiss(context);
                                                        }

                                                        @Override
                                                        public void onResponse(String response, int id) {
                                                            Log.i(TAG, response);
                                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                            // On success a post card carrying the post JSON is
                                                            // sent first, with the two strings given as push
                                                            // content and push data; the typed text follows only
                                                            // after the card succeeds.
                                                            if (Integer.parseInt(error_code) == 0) {
                                                                extra = new Gson().toJson(posts.get(position));
                                                                LKChatPostMessage message = LKChatPostMessage.obtain("", extra, "");
                                                                RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + posts.get(position).user.id, message, "有人想回答你的问题", "悬赏消息", new RongIMClient.SendMessageCallback() {
                                                                    @Override
                                                                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                                                        Log.i(TAG, "onError" + errorCode);
                                                                        pop_plane.setClickable(true);
                                                                        LoadDialog.dismiss(context);
                                                                        ToastUtil.show(context, "发送失败");
                                                                    }

                                                                    @Override
                                                                    public void onSuccess(Integer integer) {
                                                                        Message myMessage = Message.obtain("" + posts.get(position).user.id, Conversation.ConversationType.PRIVATE, myTextMessage);
                                                                        RongIM.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
                                                                            @Override
                                                                            public void onAttached(Message message) {
                                                                            }

                                                                            @Override
                                                                            public void onSuccess(Message message) {
                                                                                pop_plane.setClickable(true);
                                                                                // Marking the post as answered here makes the next
                                                                                // send from this row take the direct-chat path
                                                                                // above.
                                                                                posts.get(position).setDid_give_answer(1);
                                                                                LoadDialog.dismiss(context);
                                                                                KeyBoardUtils.closeKeyboard(et_pop_ans_que, context);
                                                                                if (popupWindow.isShowing()) {
                                                                                    popupWindow.dismiss();
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                                                                pop_plane.setClickable(true);
                                                                                LoadDialog.dismiss(context);
                                                                                ToastUtil.show(context, "发送失败");
                                                                            }
                                                                        });

                                                                        Log.i(TAG, "onSuccess" + integer);
                                                                    }
                                                                }, new RongIMClient.ResultCallback<Message>() {
                                                                    @Override
                                                                    public void onSuccess(Message message) {
                                                                        Log.i(TAG, "onSuccess" + message.getTargetId());
                                                                    }

                                                                    @Override
                                                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                                                        Log.i(TAG, "onSuccess" + errorCode.getMessage());
                                                                    }
                                                                });
                                                            } else {
                                                                pop_plane.setClickable(true);
                                                                ToastUtil.show(context, "发送失败");
                                                                LoadDialog.dismiss(context);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });

                            // Enables the send button and turns its icon blue once the field has
                            // any text, and disables it again when the field is emptied.
                            et_pop_ans_que.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    if (s.length() > 0) {
                                        pop_plane.setImageResource(R.drawable.home_plane_blue);
                                        pop_plane.setClickable(true);
                                    } else {
                                        pop_plane.setImageResource(R.drawable.home_plane);
                                        pop_plane.setClickable(false);
                                    }
                                }
                            });

                            // The popup repeats the row's author, title, reward, distance and time
                            // so the user sees the post while answering.
                            if (posts.get(position).user.gender == 1) {
                                iv_pop_gender.setImageResource(R.drawable.male);
                            } else if (posts.get(position).user.gender == 2) {
                                iv_pop_gender.setImageResource(R.drawable.female);
                            }
                            // Same 40dp centre-crop avatar load as the row, but with the head
                            // drawable as placeholder and error image instead of head_p1.
                            Picasso.with(context)
                                    .load(posts.get(position).user.avatar)
                                    .resize(ScreenUtil.dip2px(context, 40), ScreenUtil.dip2px(context, 40))
                                    .centerCrop()
                                    .config(Bitmap.Config.RGB_565)
                                    .placeholder(R.drawable.head)
                                    .error(R.drawable.head)
                                    .into(iv_pop_avatar);

                            if (posts.get(position).location.length() > 1) {
                                tv_pop_content.setText(new StringFormatUtil(context, posts.get(position).title + "#" + posts.get(position).location, "#" + posts.get(position).location, R.color.text732BFC).fillColor().getResult());
                            } else {
                                tv_pop_content.setText(posts.get(position).title);
                            }

                            if (posts.get(position).is_reward == 1) {
                                tv_pop_money.setVisibility(View.VISIBLE);
                                tv_pop_money.setText("悬赏:" + posts.get(position).reward_price + "元");
                            } else {
                                tv_pop_money.setVisibility(View.INVISIBLE);
                            }

                            // Same distance rule as the row: no text before a saved fix,
                            // kilometres with one decimal above 1000 m, metres otherwise.
                            int distance = (int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(context, "lat", "0")), Double.parseDouble(ShareUtil.getStringData(context, "lng", "0"))), new LatLng(posts.get(position).lat, posts.get(position).lng));
                            if (ShareUtil.getStringData(context, "lat", "").isEmpty()) {
                                tv_pop_dis.setText("");
                            } else if (distance > 1000) {
                                tv_pop_dis.setText(Math.round(distance / 100.0) / 10.0 + "公里");
                            } else {
                                tv_pop_dis.setText(distance + "米");
                            }
                            // The price text is written here whatever is_reward is; its visibility
                            // was already decided above.
                            tv_pop_money.setText("悬赏:" + posts.get(position).reward_price + "元");
                            tv_pop_nickname.setText(posts.get(position).user.nickname);
                            tv_pop_time.setText(TimeUtils.getStandardDate((int) posts.get(position).last_updated + ""));
                            // A focusable popup lets the answer field receive key input and lets a
                            // touch outside close the popup.
                            popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            popupWindow.setFocusable(true);
                            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return false;
                                    // 这里如果返回true的话，touch事件将被拦截
                                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                                }
                            });
                            //添加弹出、弹入的动画
                            popupWindow.setAnimationStyle(R.style.PopupAnimationHome);
                            // A background drawable is needed for outside touches to dismiss the
                            // popup on older Android versions; a transparent one keeps the
                            // layout's own look.
                            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
                            //设置弹出窗体的背景
                            popupWindow.setBackgroundDrawable(dw);
                            // Width is the screen width less 20dp; for example a 1080px screen at
                            // density 3 gives 1080 - 60 = 1020px, leaving 10dp on each side.
                            popupWindow.setWidth(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 20));
                            //获取状态栏高度
                            popupWindow.showAtLocation(rv_home_list, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (ScreenUtil.dip2px(context, 45) + ScreenUtil.getStatusBarHeight(getActivity())));
                            // The activity window is dimmed to half opacity while the popup shows;
                            // the dismiss listener sets it back to 1.
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 0.5f;
                            getActivity().getWindow().setAttributes(lp);
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Every way the popup closes, by send or by outside touch,
                                    // hides the keyboard and restores the window alpha here.
                                    KeyBoardUtils.closeKeyboard(et_pop_ans_que, context);
                                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                                    lp.alpha = 1f;
                                    getActivity().getWindow().setAttributes(lp);
                                }
                            });
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
            // Loads the author avatar at 40dp square, with head_p1 shown while loading and on
            // failure.
            Picasso.with(context)
                    .load(posts.get(position).user.avatar)
                    .resize(ScreenUtil.dip2px(context, 40), ScreenUtil.dip2px(context, 40))
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.head_p1)
                    .error(R.drawable.head_p1)
                    .into(holder.iv_home_avatar);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when posts is null and otherwise its current size.
            return (posts != null ? posts.size() : 0);
        }
    }

    /**
     * Holds the single image view of one grid cell.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
        }
    }

    /**
     * Feeds the image grid of one post row; it is built per bind with that post's URL list.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        public List<String> listDatas;

        /**
         * Keeps the given list itself, and the fragment's context is what is used for inflating
         * and loading images.
         */
        public ImageAdapter(Context context, List<String> listDatas) {
            this.listDatas = listDatas;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            return new ImageViewHolder(LayoutInflater.from(
                    context).inflate(R.layout.item_image, parent,
                    false));
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder viewHolder, final int position) {
            // Each cell loads its URL centre-cropped to 100 by 105dp, with image_err shown while
            // loading and on failure.
            Picasso.with(context)
                    .load(listDatas.get(position))
                    .resize(ScreenUtil.dip2px(context, 100), ScreenUtil.dip2px(context, 105))
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.image_err)
                    .error(R.drawable.image_err)
                    .into(viewHolder.iv_item_image);
            viewHolder.iv_item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the full-size preview needs a login; the tapped URL is passed under
                    // photo.
                    if (AppManager.isHasLogin()) {
                        Intent intent = new Intent(context, PreviewActivity.class);
                        intent.putExtra("photo", listDatas.get(position));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is 0 for a null list and the list size for zero or one URL; any longer
            // list gives 1, so a post with 3 URLs shows one cell with its first image.
            int size = 0;
            if (listDatas != null) {
                if (listDatas.size() <= 1) {
                    size = listDatas.size();
                } else {
                    size = 1;
                }
            }
            return size;
        }
    }

}
