/*
 * Shows one question post: a header with the asker, text, reward, distance, time and first image,
 * above a paged list of answerers, plus a bar that opens a private RongIM chat with the asker.
 * onCreate inflates the header and footer, reads post_id, looks up the views, queues the detail
 * request and the first answers page, then installs the adapter and the load-more listener. Both
 * answer requests share the page cursor and fill the attendees list that DetailAdapter reads. The
 * detail response sets questionDetail, extra and message, which the click handler needs before it
 * can open a chat. onResume repeats initData, so the header and first page are fetched again each
 * time the screen returns.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.Posts;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.Answers;
import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.model.QuestionDetail;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.LoadMoreView;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.TimeUtils;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class QuestionDetailActivity extends BaseActivity implements View.OnClickListener {
    private FamiliarRecyclerView rv_detail;
    private CircleImageView iv_detail_avatar;
    private TextView tv_detail_content;
    private TextView tv_detail_nickname;
    private TextView tv_detail_dis;
    private TextView tv_detail_time;
    private TextView tv_detail_money;
    private ImageView iv_detail;
    private TextView tv_detail_answer_count;
    public static final String TAG = "QuestionDetailActivity";
    /**
     * Set to true when is_reward is 1 and false when it is 0; any other value leaves the earlier
     * setting in place.
     */
    private boolean isReward = false;
    private View header;
    private View footer;
    /**
     * Taken from the "post_id" intent extra, 0 when it is absent, and placed in the path of all
     * three request URLs.
     */
    private int post_id;
    /**
     * Rows of the answer list, read directly by DetailAdapter. refreshData replaces its contents
     * and loadMore appends to them; the field is never reassigned, so the adapter always sees the
     * same list object.
     */
    private List<Answers.AttendeesBean> attendees = new ArrayList<>();
    private DetailAdapter adapter;
    private int pageSize = 10;
    /**
     * Page sent with the next answers request. Neither request increments it: after each
     * successful reply it takes whatever page value the server returned, and refreshData resets it
     * to 1 before sending.
     */
    private int page = 1;
    /**
     * True when the post's author id equals the stored USER_ID; it is set in the detail response
     * together with hiding the answer bar.
     */
    private boolean is_myself = false;
    /**
     * Null until the first successful detail response, so the click handler checks it before
     * opening a chat or passing a user_id.
     */
    private QuestionDetail questionDetail;
    /**
     * Raw JSON text of the last detail response; it becomes the message content and the "extra"
     * query parameter of the chat URI.
     */
    private String extra;
    private FamiliarRefreshRecyclerView rv_detail_refresh;
    private LoadMoreView loadMoreView;
    private RelativeLayout rl_detail_userinfo;
    private RelativeLayout rl_answer_question;
    private ImageButton ib_detail_left;
    private LKChatPostMessage message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        // Inflated with the application context and no parent; initView attaches them to the list
        // as header and footer, and the detail response writes into the header's views.
        header = View.inflate(getApplication(), R.layout.header_question_detail, null);
        footer = View.inflate(getApplication(), R.layout.footer_question_detail, null);
        Intent data = getIntent();
        if (data != null) {
            post_id = data.getIntExtra("post_id", 0);

        }
        // Created before initEvent, which hands it to the refresh view as its load-more view;
        // refreshData later shows or hides it.
        loadMoreView = new LoadMoreView(this);
        // initView must run before initData, because the response callbacks write into the header
        // views it finds.
        initView();
        initData();
        // initData has only queued its requests at this point. Their callbacks use adapter, which
        // initEvent creates here.
        initEvent();
    }

    private void initEvent() {
        // Both branches attach the same adapter; a new one is created only on the first call.
        if (adapter == null) {
            adapter = new DetailAdapter();
            rv_detail_refresh.setAdapter(adapter);
        } else {
            rv_detail_refresh.setAdapter(adapter);
        }
        rl_detail_userinfo.setOnClickListener(this);
        rl_answer_question.setOnClickListener(this);
        ib_detail_left.setOnClickListener(this);
        // Only load-more paging is enabled; pull-to-refresh is switched off, so a fresh first page
        // comes only through initData.
        rv_detail_refresh.setPullRefreshEnabled(false);
        rv_detail_refresh.setLoadMoreEnabled(true);
        rv_detail_refresh.setLoadMoreView(loadMoreView);
        rv_detail_refresh.setOnLoadMoreListener(new FamiliarRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Asks for the page stored in page with pageSize rows, authorised by the stored TOKEN, which
     * gives an empty header when none is stored. A successful reply appends its rows to attendees
     * instead of replacing them.
     */
    private void loadMore() {
        OkHttpUtils.postString().tag(this).url("https://app-backend.example/v1/post/" + post_id + "/answers")
                .content(new Gson().toJson(new Posts(pageSize, page)))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(getApplication(), R.string.err);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        // Called on every response before error_code is checked, so the load-more
                        // state ends even when the server reports an error.
                        rv_detail_refresh.loadMoreComplete();
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            Answers answers = JsonUtil.parseJsonToBean(response, Answers.class);
                            // When the reply has no attendees, the list and page stay as they
                            // were, but the adapter is still notified.
                            if (answers.attendees != null) {
                                attendees.addAll(answers.attendees);
                                page = answers.page;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Requests the post's details with the current USER_ID in the body, 0 when none is stored,
     * then calls refreshData right away. Both requests are in flight together, so the header and
     * the answer list may be filled in either order.
     */
    private void initData() {
        OkHttpUtils.postString().tag(this).url("https://app-backend.example/v1/post/" + post_id)
                .content(new Gson().toJson(new UserId(ShareUtil.getIntData(QuestionDetailActivity.this, "USER_ID", 0))))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shows the exception's own message, not the generic error string that the
                        // answer requests use.
                        ToastUtil.show(getApplication(), e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            questionDetail = JsonUtil.parseJsonToBean(response, QuestionDetail.class);
                            if (questionDetail != null) {
                                extra=response;
                                // Wraps the whole response as the message content, with empty
                                // strings for the other two arguments; onClick inserts this
                                // message into the chat.
                                message=LKChatPostMessage.obtain("",extra,"");
                                tv_detail_content.setText(questionDetail.title);
                                tv_detail_nickname.setText(questionDetail.user.nickname);
                                if (questionDetail.is_reward == 0) {
                                    isReward = false;
                                    // INVISIBLE keeps the reward label's space in the header
                                    // layout, where GONE would collapse it.
                                    tv_detail_money.setVisibility(View.INVISIBLE);
                                } else if (questionDetail.is_reward == 1) {
                                    isReward = true;
                                    tv_detail_money.setVisibility(View.VISIBLE);
                                    tv_detail_money.setText("悬赏:" + questionDetail.reward_price + "元");
                                }

                                // The straight-line distance in metres is taken from the
                                // coordinates stored under "lat" and "lng" to the post's position.
                                // Exactly 1000 m still shows as metres. Before any location has
                                // been stored there is no distance to show.
                                if (TextUtils.isEmpty(ShareUtil.getStringData(getApplication(), "lat", ""))) {
                                    tv_detail_dis.setText("");
                                } else if ((int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(getApplication(), "lat", "")), Double.parseDouble(ShareUtil.getStringData(getApplication(), "lng", ""))), new LatLng(questionDetail.lat, questionDetail.lng)) > 1000) {
                                    // Kilometres with one decimal: 2345 m gives 2345 / 100 =
                                    // 23.45, which rounds to 23, and 23 / 10.0 shows as "2.3公里";
                                    // 1049 m gives 10.49, rounds to 10 and shows as "1.0公里".
                                    tv_detail_dis.setText(Math.round(((double) (int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(getApplication(), "lat", "")), Double.parseDouble(ShareUtil.getStringData(getApplication(), "lng", ""))), new LatLng(questionDetail.lat, questionDetail.lng)) / 100)) / 10.0 + "公里");
                                } else {
                                    // Whole metres, so 850 m shows as "850米".
                                    tv_detail_dis.setText((int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(getApplication(), "lat", "")), Double.parseDouble(ShareUtil.getStringData(getApplication(), "lng", ""))), new LatLng(questionDetail.lat, questionDetail.lng)) + "米");
                                }

                                // Only is_reward 0 leaves out the remaining reward slots; any
                                // other value, not just 1, adds them.
                                if (questionDetail.is_reward == 0) {
                                    tv_detail_answer_count.setText(questionDetail.postanswer_count + "人回答了该问题");
                                } else {
                                    tv_detail_answer_count.setText(questionDetail.postanswer_count + "人回答了该问题,剩余" + questionDetail.reward_remaining_count + "个悬赏名额");
                                }

                                // last_updated is cast to int and turned into a string, which is
                                // the form TimeUtils.getStandardDate receives.
                                tv_detail_time.setText(TimeUtils.getStandardDate("" + (int) questionDetail.last_updated));

                                // The asker's avatar is resized to a 40 dp square and decoded as
                                // RGB_565, two bytes per pixel instead of four for ARGB_8888; the
                                // head drawable stands in while loading and on failure.
                                Picasso.with(getApplication()).load(questionDetail.user.avatar)
                                        .resize(ScreenUtil.dip2px(getApplication(), 40), ScreenUtil.dip2px(getApplication(), 40))
                                        .centerCrop()
                                        .config(Bitmap.Config.RGB_565)
                                        .placeholder(R.drawable.head)
                                        .error(R.drawable.head)
                                        .into(iv_detail_avatar);
                                // Only the first image URL is shown, at 120 dp, and tapping it
                                // opens PreviewActivity with that URL under "photo". With no
                                // images the view is removed from the layout with GONE.
                                if (questionDetail.images_url.size() != 0) {
                                    iv_detail.setVisibility(View.VISIBLE);
                                    Picasso.with(getApplication()).load(questionDetail.images_url.get(0))
                                            .resize(ScreenUtil.dip2px(getApplication(), 120), ScreenUtil.dip2px(getApplication(), 120))
                                            .centerCrop()
                                            .config(Bitmap.Config.RGB_565)
                                            .placeholder(R.drawable.image_err)
                                            .error(R.drawable.image_err)
                                            .into(iv_detail);

                                    iv_detail.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplication(), PreviewActivity.class);
                                            intent.putExtra("photo", questionDetail.images_url.get(0));
                                            startActivity(intent);

                                        }
                                    });
                                } else {
                                    iv_detail.setVisibility(View.GONE);
                                }

                                // The asker cannot answer their own post, so the answer bar is
                                // hidden when the author id matches the stored USER_ID.
                                if (questionDetail.user.id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                                    is_myself = true;
                                    rl_answer_question.setVisibility(View.GONE);
                                } else {
                                    is_myself = false;
                                    rl_answer_question.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
        // Runs right after the detail request is queued, not from its callback.
        refreshData();
    }

    /**
     * Resets page to 1 before the body is built, so this request always asks for the first page; a
     * successful reply clears attendees and fills it with that page.
     */
    private void refreshData() {
        page = 1;
        OkHttpUtils.postString().tag(this).url("https://app-backend.example/v1/post/" + post_id + "/answers")
                .content(new Gson().toJson(new Posts(pageSize, page)))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.show(getApplication(), R.string.err);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            Answers answers = JsonUtil.parseJsonToBean(response, Answers.class);
                            if (answers.attendees != null) {
                                attendees.clear();
                                attendees.addAll(answers.attendees);
                                page = answers.page;
                            }
                            // A full first page shows the load-more view, and a shorter page
                            // means there is nothing more to fetch.
                            if (attendees.size() == pageSize) {
                                loadMoreView.setVisibility(View.VISIBLE);
                            } else {
                                loadMoreView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * rv_detail is the inner list of the refresh wrapper, and the header and footer are added to
     * it. Header views are looked up on the header itself, while the answer bar and back button
     * come from the activity's layout.
     */
    private void initView() {
        rv_detail_refresh = (FamiliarRefreshRecyclerView) findViewById(R.id.rv_detail);
        rv_detail = rv_detail_refresh.getFamiliarRecyclerView();

        rv_detail.addHeaderView(header);
        rv_detail.addFooterView(footer);
        iv_detail_avatar = (CircleImageView) header.findViewById(R.id.iv_detail_avatar);
        tv_detail_content = (TextView) header.findViewById(R.id.tv_detail_content);
        tv_detail_nickname = (TextView) header.findViewById(R.id.tv_detail_nickname);
        tv_detail_dis = (TextView) header.findViewById(R.id.tv_detail_dis);
        tv_detail_time = (TextView) header.findViewById(R.id.tv_detail_time);
        tv_detail_money = (TextView) header.findViewById(R.id.tv_detail_money);
        iv_detail = (ImageView) header.findViewById(R.id.iv_detail);
        tv_detail_answer_count = (TextView) header.findViewById(R.id.tv_detail_answer_count);
        rl_detail_userinfo = (RelativeLayout) header.findViewById(R.id.rl_detail_userinfo);
        rl_answer_question = (RelativeLayout) findViewById(R.id.rl_answer_question);
        ib_detail_left = (ImageButton) findViewById(R.id.ib_detail_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_answer_question:
                if (questionDetail != null) {
                    // If did_give_answer is 0, the post JSON is first inserted into the private
                    // conversation with the asker, sent from the current USER_ID, and the chat
                    // opens only after the insert succeeds. Otherwise the conversation is opened
                    // directly and no message is inserted.
                    if (questionDetail.did_give_answer == 0) {
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,questionDetail.user.id+"", ShareUtil.getIntData(this,"USER_ID",0)+"", message, new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                                        .appendPath("conversation")
                                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                        .appendQueryParameter("targetId", questionDetail.user.id+"")
                                        .appendQueryParameter("title", questionDetail.user.nickname)
                                        .appendQueryParameter("extra", extra)
                                        .appendQueryParameter("messageId", message.getMessageId()+"")
                                        .appendQueryParameter("post_id",questionDetail.id+"")
                                        .appendQueryParameter("did_give_answer",questionDetail.did_give_answer+"")
                                        .build();

                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }

                            // If the insert fails, the conversation is not opened; the error
                            // toast says so.
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                ToastUtil.show(getApplication(), R.string.err);
                            }
                        });
                    } else {
                        RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, questionDetail.user.id + "", questionDetail.user.nickname);
                    }
                }

                break;
            case R.id.rl_detail_userinfo://点击了头像布局
                // When the details have not loaded yet, UserActivity is started without a user_id
                // extra.
                Intent intent = new Intent(this, UserActivity.class);
                if (questionDetail != null) {
                    intent.putExtra("user_id", questionDetail.user.id);
                }
                startActivity(intent);
                break;

            case R.id.ib_detail_left://点击了返回按钮
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the details and the first answers page again whenever the screen returns to the
        // foreground, replacing any further pages loaded before. On first launch onCreate and
        // onResume both run, so these requests go out twice.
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

    /**
     * Binds one row per entry of the activity's attendees list and treats a null list as empty.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @Override
        public int getItemCount() {
            return attendees != null ? attendees.size() : 0;
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailViewHolder(LayoutInflater.from(getApplication()).inflate(R.layout.item_question_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, final int position) {
            holder.tv_detail_chat_nickname.setText(attendees.get(position).nickname);
            holder.tv_detail_chat_time.setText(TimeUtils.getStandardDate("" + (int) attendees.get(position).created));
            holder.iv_detail_chat_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplication(), UserActivity.class);
                    intent.putExtra("user_id", attendees.get(position).id);
                    startActivity(intent);
                }
            });
            // selected 1 shows the detail_adapt image and selected 0 shows adapt.
            if (attendees.get(position).selected == 0) {
                holder.iv_detail_adapt.setImageResource(R.drawable.adapt);
            } else if (attendees.get(position).selected == 1) {
                holder.iv_detail_adapt.setImageResource(R.drawable.detail_adapt);
            }
            // Answer avatars use the same 40 dp and RGB_565 settings as the header avatar, with
            // head_p1 as both placeholder and error image.
            Picasso.with(getApplication()).load(attendees.get(position).avatar)
                    .resize(ScreenUtil.dip2px(getApplication(), 40), ScreenUtil.dip2px(getApplication(), 40))
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.head_p1)
                    .error(R.drawable.head_p1)
                    .into(holder.iv_detail_chat_avatar);

        }
    }

    /**
     * Holds the four child views, found once when a row is inflated, so binding does not search
     * the row again.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_detail_chat_avatar;
        TextView tv_detail_chat_time;
        TextView tv_detail_chat_nickname;
        ImageView iv_detail_adapt;

        public DetailViewHolder(View itemView) {
            super(itemView);
            iv_detail_chat_avatar = (CircleImageView) itemView.findViewById(R.id.iv_detail_chat_avatar);
            tv_detail_chat_time = (TextView) itemView.findViewById(R.id.tv_detail_chat_time);
            tv_detail_chat_nickname = (TextView) itemView.findViewById(R.id.tv_detail_chat_nickname);
            iv_detail_adapt = (ImageView) itemView.findViewById(R.id.iv_detail_adapt);
        }
    }
}
