/*
 * Renders a custom chat row for a shared question post inside a Rong IM conversation. newView
 * inflates the row and caches its child views in a ViewHolder stored as the view's tag. bindView
 * reads that holder, parses the message's JSON extra into a PostBean and fills in the title,
 * nickname, reward, time, distance and avatar. For reward posts it also posts to the backend for
 * the post's relationship status and sets a status label. On the receiving side this label can
 * become a button that opens a dialog, calls the adoption endpoint and sends a private text
 * message to the chat partner. Each async callback compares holder.post with its own post before
 * touching the row.
 */
package com.elvolix.dada.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.QuestionDetailActivity;
import com.elvolix.dada.activity.UserActivity;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.model.PostBean;
import com.elvolix.dada.model.RewardStatus;
import com.elvolix.dada.ui.dialog.listener.OnBtnClickL;
import com.elvolix.dada.ui.dialog.widget.NormalDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.TimeUtils;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 这个类需要与LKChatPostMessage一起使用,显示问题类
 *
 */
@ProviderTag(messageContent = LKChatPostMessage.class, showProgress = false, showPortrait = false, centerInHorizontal = true)
public class LKChatPostMessageItemProvider extends IContainerItemProvider.MessageProvider<LKChatPostMessage> {

    /**
     * These fields belong to the provider, not to a ViewHolder, so every bindView call overwrites
     * them for all rows it binds. The post itself is kept per row (a final local in bindView).
     */
    private int n_user_id;
    private int postanswer_id;
    /**
     * Filled only after a successful adoption with the formatted note text. myTextMessage wraps
     * that text, and the next success replaces both.
     */
    private String result;
    private TextMessage myTextMessage;

    /**
     * One instance is created per inflated row in newView and reused each time the row is rebound.
     */
    class ViewHolder {
        //问题item详情
        TextView tv_custom_count;
        TextView tv_custom_content;
        TextView tv_custom_money;
        TextView tv_custom_time;
        TextView tv_custom_dis;
        ImageView iv_custom_avatar;
        TextView tv_custom_nickname;
        RelativeLayout rl_custom_confirm;
        // The post this row shows now, so that late answers for an earlier one are dropped.
        PostBean post;
    }

    /**
     * Used as the log tag in the adoption callbacks.
     */
    public static final String TAG = LKChatPostMessageItemProvider.class.getSimpleName();

    /**
     * Called by the Rong IM list when it needs a fresh row, before any bindView for that view.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        //问题item布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_customize_message, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_custom_content = (TextView) view.findViewById(R.id.tv_custom_content);
        holder.tv_custom_count = (TextView) view.findViewById(R.id.tv_custom_count);
        holder.tv_custom_dis = (TextView) view.findViewById(R.id.tv_custom_dis);
        holder.tv_custom_money = (TextView) view.findViewById(R.id.tv_custom_money);
        holder.tv_custom_nickname = (TextView) view.findViewById(R.id.tv_custom_nickname);
        holder.tv_custom_time = (TextView) view.findViewById(R.id.tv_custom_time);
        holder.iv_custom_avatar = (ImageView) view.findViewById(R.id.iv_custom_avatar);
        holder.rl_custom_confirm = (RelativeLayout) view.findViewById(R.id.rl_custom_confirm);
        // bindView casts this tag back to ViewHolder, so every view it receives must come from
        // this method.
        view.setTag(holder);
        return view;
    }

    /**
     * Runs on each (re)bind of a row, including recycled rows that still show an earlier post.
     */
    @Override
    public void bindView(final View view, int position, final LKChatPostMessage content, final UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        //将消息内容json解析出来，然后对应problem的属性
        if (content != null && !TextUtils.isEmpty(content.getExtra())) {
            // An empty or absent extra skips the whole bind, leaving a recycled row's earlier
            // contents on screen.
            final PostBean postBean = JsonUtil.parseJsonToBean(content.getExtra(), PostBean.class);
            if (postBean != null) {
                // Stored before any request starts, so later callbacks can check by identity
                // whether the row still shows this post.
                holder.post = postBean;
                holder.tv_custom_content.setText(postBean.title);
                holder.tv_custom_nickname.setText(postBean.user.nickname);
                //判断是否有悬赏
                if (postBean.is_reward == 1) {
                    holder.tv_custom_money.setVisibility(View.VISIBLE);
                    // For example, reward_price 5 gives "悬赏:5元".
                    holder.tv_custom_money.setText("悬赏:" + postBean.reward_price + "元");
                } else {
                    holder.tv_custom_money.setVisibility(View.INVISIBLE);
                }
                // last_updated is truncated to int and turned into a string before formatting; for
                // example, 1500000000.7 becomes "1500000000".
                holder.tv_custom_time.setText(TimeUtils.getStandardDate("" + ((int) postBean.last_updated)));
                //判断米数 (before any location has been stored there is no distance to show)
                int m = (int) AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(ShareUtil.getStringData(view.getContext(), "lat", "0")), Double.parseDouble(ShareUtil.getStringData(view.getContext(), "lng", "0"))), new LatLng(postBean.lat, postBean.lng));
                // The emptiness check uses an empty default, unlike the "0" default above, so a
                // device with no stored latitude shows a blank distance.
                if (TextUtils.isEmpty(ShareUtil.getStringData(view.getContext(), "lat", ""))) {
                    holder.tv_custom_dis.setText("");
                } else if (m > 1000) {
                    holder.tv_custom_dis.setText(Math.round(m / 100.0) / 10.0 + "公里");
                } else {
                    holder.tv_custom_dis.setText(m + "米");
                }

                // Loads the author's avatar into a 40dp square, centre-cropped. RGB_565 uses 2
                // bytes per pixel instead of 4 and drops alpha. The head drawable shows while
                // loading and on error.
                Picasso.with(view.getContext())
                        .load(postBean.user.avatar)
                        .resize(ScreenUtil.dip2px(view.getContext(),40),
                                ScreenUtil.dip2px(view.getContext(),40))
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.head)
                        .error(R.drawable.head)
                        .into(holder.iv_custom_avatar);
                // is_reward values other than 0 or 1 leave the confirm area's visibility as the
                // recycled row had it.
                if (postBean.is_reward == 0) {
                    holder.rl_custom_confirm.setVisibility(View.GONE);
                } else if (postBean.is_reward == 1) {
                    holder.rl_custom_confirm.setVisibility(View.VISIBLE);
                    // A recycled row still has the label and confirm action of its earlier post.
                    holder.tv_custom_count.setText("悬赏问题");
                    holder.tv_custom_count.setOnClickListener(null);
                    // If the post's author is the current user, the request names the chat
                    // partner, taken from the conversation's target id. Otherwise it names the
                    // current user. Integer.parseInt throws if the target id is not numeric.
                    if (postBean.user.id == ShareUtil.getIntData(view.getContext(),"USER_ID",0)) {
                        n_user_id = Integer.parseInt(uiMessage.getTargetId());
                    } else {
                        n_user_id = ShareUtil.getIntData(view.getContext(),"USER_ID",0);
                    }
                    //1.判断status是否有悬赏
                    //2.自己status是否有被采纳问题(订单)
                    OkHttpUtils
                            .postString()
                            .tag(this)
                            .url("https://backend.example/v1/post/" + postBean.id + "/relationship")
                            .content(new Gson().toJson(new UserId(n_user_id)))
                            .mediaType(MediaType.parse("application/json"))
                            .addHeader("Authorization", ShareUtil.getStringData(view.getContext(), "TOKEN", ""))
                            .build()
                            .execute(new StringCallback() {
                                // Request failures are ignored, so the status label keeps the
                                // text set above.
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                }

                                // Receives the answer to the POST of a UserId JSON body to the
                                // post's relationship endpoint, sent with the stored TOKEN as
                                // Authorization. tag(this) ties that request to this provider
                                // instance.
                                @Override
                                public void onResponse(String response, int id) {
                                    // The row may have been rebound to another post while the
                                    // request was in flight. In that case the answer is dropped so
                                    // it cannot relabel the wrong post.
                                    if (holder.post != postBean) {
                                        return;
                                    }
                                    // error_code is read as text. Integer.parseInt throws if the
                                    // field is missing or not numeric.
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    if (Integer.parseInt(error_code) == 0) {
                                        // Besides the status codes, this object carries the
                                        // postanswer_id that the confirm button's adoption request
                                        // uses.
                                        final RewardStatus rewardStatus = JsonUtil.parseJsonToBean(response, RewardStatus.class);
                                        // Sending-side examples: [3, 5] shows "悬赏已结束", and [4, 6]
                                        // shows "已获得悬赏" because 4 is tested first. Receiving side:
                                        // [1] shows "确认悬赏", and [2] shows "已确认采纳".
                                        final List<Integer> status = rewardStatus.status;
                                        // On the sending side, code 3 is checked before 4 and 6,
                                        // and code 5 replaces the text when 3 is present. If no
                                        // listed code matches, on either side, the label keeps the
                                        // text set at bind.
                                        if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                                            //用户A看到的
                                            if (status.contains(3)) {
                                                holder.tv_custom_count.setText("未获得悬赏");
                                                if (status.contains(5)) {
                                                    holder.tv_custom_count.setText("悬赏已结束");
                                                }
                                            } else if (status.contains(4)) {
                                                //已获得悬赏
                                                holder.tv_custom_count.setText("已获得悬赏");
                                            } else if (status.contains(6)) {
                                                //问题被封禁
                                                holder.tv_custom_count.setText("该问题已封禁");
                                            }
                                        } else {
                                            //用户B看到的
                                            if (status.contains(1)) {
                                                //未确认采纳
                                                if (status.contains(5)) {
                                                    // Receiving side with [1, 5]: the reward has ended,
                                                    // so no click listener is attached.
                                                    holder.tv_custom_count.setText("悬赏已结束");
                                                } else {
                                                    holder.tv_custom_count.setText("确认悬赏");
                                                    holder.tv_custom_count.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            //确认悬赏问题
                                                            final NormalDialog dialog = new NormalDialog(view.getContext());
                                                            // A two-button dialog is shown first. Its button
                                                            // listeners are attached right after it opens.
                                                            dialog.title("温馨提示")
                                                                    .titleTextColor(Color.parseColor("#0EADFF"))
                                                                    .titleTextSize(14)
                                                                    .content("是否确认悬赏？")
                                                                    .style(NormalDialog.STYLE_TWO)
                                                                    .titleTextSize(23)
                                                                    .show();
                                                            // The first listener is the left button, cancel,
                                                            // which only closes the dialog. The second is the
                                                            // confirm button.
                                                            dialog.setOnBtnClickL(
                                                                    new OnBtnClickL() {
                                                                        @Override
                                                                        public void onBtnClick() {
                                                                            //取消
                                                                            dialog.dismiss();
                                                                        }
                                                                    },
                                                                    new OnBtnClickL() {
                                                                        // Inside this anonymous class, tag(this) refers to
                                                                        // the OnBtnClickL instance, not the provider. The
                                                                        // URL uses rewardStatus.postanswer_id taken from the
                                                                        // status response.
                                                                        @Override
                                                                        public void onBtnClick() {
                                                                            //采纳问题
                                                                            OkHttpUtils
                                                                                    .get()
                                                                                    .tag(this)
                                                                                    .url("https://backend.example/v1/post/" + rewardStatus.postanswer_id + "/adoption")
                                                                                    .addHeader("Authorization", ShareUtil.getStringData(view.getContext(), "TOKEN", ""))
                                                                                    .build()
                                                                                    .execute(new StringCallback() {
                                                                                        @Override
                                                                                        public void onError(Call call, Exception e, int id) {
                                                                                            // A failed adoption request logs the exception
                                                                                            // message, shows the generic error toast and closes
                                                                                            // the dialog.
                                                                                            Log.i(TAG, e.getMessage());
                                                                                            ToastUtil.show(view.getContext(), R.string.err);
                                                                                            dialog.dismiss();
                                                                                        }

                                                                                        @Override
                                                                                        public void onResponse(String response, int id) {
                                                                                            Log.i(TAG, "https://backend.example/v1/post/" + postanswer_id + "/adoption");
                                                                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                                                            // Only code 0 counts as success. It builds the note
                                                                                            // text, sends it, relabels the row and closes the
                                                                                            // dialog.
                                                                                            if (Integer.parseInt(error_code) == 0) {
                                                                                                String title = postBean.title;
                                                                                                String custom_note = view.getContext().getResources().getString(R.string.custom_note);
                                                                                                // Titles over 20 characters keep their first 19 plus
                                                                                                // "...". A 25-character title becomes 19 characters
                                                                                                // + "...", and a 20-character title stays whole.
                                                                                                // custom_note takes the quoted title and the reward
                                                                                                // price as its two arguments.
                                                                                                if (title.length() > 20) {
                                                                                                    String subTitle = title.substring(0, 19);
                                                                                                    result = String.format(custom_note, "\"" + subTitle + "...\"", postBean.reward_price + "");
                                                                                                    myTextMessage = TextMessage.obtain(result);
                                                                                                } else {
                                                                                                    result = String.format(custom_note, "\"" + title + "\"", postBean.reward_price + "");
                                                                                                    myTextMessage = TextMessage.obtain(result);
                                                                                                }
                                                                                                // The note goes to the current conversation's target
                                                                                                // as a private-conversation text message. Push
                                                                                                // content, push data and callbacks are all passed as
                                                                                                // null.
                                                                                                Message myMessage = Message.obtain(uiMessage.getTargetId() + "", Conversation.ConversationType.PRIVATE, myTextMessage);
                                                                                                RongIM.getInstance().sendMessage(myMessage, null, null, null, null);
                                                                                                ToastUtil.show(view.getContext(), "采纳问题成功");
                                                                                                // The toast and message are sent regardless, but the
                                                                                                // label changes only if the row still shows the
                                                                                                // adopted post.
                                                                                                if (holder.post == postBean) {
                                                                                                    holder.tv_custom_count.setText("已采纳问题");
                                                                                                }
                                                                                                // The dialog stays open if adoption returns a
                                                                                                // non-zero code.
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        }
                                                                                    });
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    });
                                                }
                                            } else if (status.contains(2)) {
                                                //已确认采纳
                                                holder.tv_custom_count.setText("已确认采纳");
                                            } else if (status.contains(6)) {
                                                //问题被封禁
                                                holder.tv_custom_count.setText("该问题已封禁");
                                            }
                                        }
                                    }
                                }
                            });
                }
                //点击头像跳转用户信息
                holder.iv_custom_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the author's profile, passing the post author's id as user_id.
                        Intent intent = new Intent(view.getContext(), UserActivity.class);
                        intent.putExtra("user_id",postBean.user.id);
                        view.getContext().startActivity(intent);
                    }
                });
                //点击问题 跳转
                holder.tv_custom_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the question detail screen, passing the post id as post_id.
                        Intent intent = new Intent(view.getContext(), QuestionDetailActivity.class);
                        intent.putExtra("post_id",postBean.id);
                        view.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Gives the same summary text for every message of this type, whatever its data.
     */
    @Override
    public Spannable getContentSummary(LKChatPostMessage data) {
        return new SpannableString("参与了问题");
    }

    /**
     * Row clicks do nothing; navigation happens only through the avatar and title listeners set in
     * bindView.
     */
    @Override
    public void onItemClick(View view, int position, LKChatPostMessage content, UIMessage message) {
    }

    /**
     * Long clicks on the row are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position, LKChatPostMessage content, UIMessage message) {

    }
}
