/*
 * Shows the signed-in user's own profile and links to related screens. Each onResume calls
 * initData, which requests the user whose id is stored under USER_ID. On error_code 0 it fills the
 * name, counts, balance and avatar views, saves the balance under BALANCE, and keeps the balance
 * and payout account in fields. onClick routes taps on the six rows and buttons to their screens.
 * The balance screen receives the fields from the last successful response, or 0 and null before
 * any response arrives.
 */
package com.elvolix.dada.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.activity.EditActivity;
import com.elvolix.dada.activity.MyBalanceActivity;
import com.elvolix.dada.activity.PrivacyActivity;
import com.elvolix.dada.activity.SettingActivity;
import com.elvolix.dada.activity.UserActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.UserInfo;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Serves as the single click listener for every view wired in initEvent.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "UserFragment";
    private ImageView bt_right_edit;
    private RelativeLayout rl_main_user;
    private RelativeLayout rl_user_privacy;
    private RelativeLayout rl_user_setting;
    private RelativeLayout rl_user_question;
    private RelativeLayout rl_user_answer;
    private RelativeLayout rl_user_gold;
    private CircleImageView iv_user_avatar;
    private TextView tv_user_nickname;
    private TextView tv_user_username;
    private TextView tv_user_question_count;
    private TextView tv_user_answer_count;
    private TextView tv_user_balance;

    private Intent intent;
    private float balance;

    private String alipay_account;
    private String alipay_name;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // This view is found in the host activity's layout, not the fragment's, so it is null if
        // the activity has no view with that id.
        rl_main_user = (RelativeLayout) getActivity().findViewById(R.id.rl_main_user);
        bt_right_edit = (ImageView) view.findViewById(R.id.bt_right_edit);
        rl_user_privacy = (RelativeLayout) view.findViewById(R.id.rl_user_privacy);
        rl_user_setting = (RelativeLayout) view.findViewById(R.id.rl_user_setting);
        rl_user_question = (RelativeLayout) view.findViewById(R.id.rl_user_question);
        rl_user_answer = (RelativeLayout) view.findViewById(R.id.rl_user_answer);
        rl_user_gold = (RelativeLayout) view.findViewById(R.id.rl_user_gold);
        iv_user_avatar = (CircleImageView) view.findViewById(R.id.iv_user_avatar);
        tv_user_nickname = (TextView) view.findViewById(R.id.tv_user_nickname);
        tv_user_username = (TextView) view.findViewById(R.id.tv_user_username);
        tv_user_balance = (TextView) view.findViewById(R.id.tv_user_balance);
        // The question and answer count views use the layout's posts and answers ids.
        tv_user_question_count = (TextView) view.findViewById(R.id.tv_user_posts_count);
        tv_user_answer_count = (TextView) view.findViewById(R.id.tv_user_answers_count);

        // Wiring must follow the lookups above, since it sets this fragment as the listener on
        // each found view.
        initEvent();

        return view;
    }

    private void initEvent() {
        bt_right_edit.setOnClickListener(this);
        rl_user_privacy.setOnClickListener(this);
        rl_user_setting.setOnClickListener(this);
        rl_user_question.setOnClickListener(this);
        rl_user_answer.setOnClickListener(this);
        rl_user_gold.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both the URL and the body carry the stored USER_ID, which is 0 when none is saved; the
        // stored token, empty by default, goes in the Authorization header.
        OkHttpUtils.postString()
                .tag(this)
                .url("https://api.example/v1/user/" + ShareUtil.getIntData(getActivity(), "USER_ID", 0))
                .content(new Gson().toJson(new UserId(ShareUtil.getIntData(getActivity(), "USER_ID", 0))))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getActivity(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    // Request failures are ignored, so the views keep what the last successful
                    // response set.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The screen may have been left while the request ran.
                        if (getActivity() == null) return;
                        Log.i(TAG, response);

                        Log.i(TAG, "https://api.example/v1/user/" + ShareUtil.getIntData(getActivity(), "USER_ID", 0));

                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        // As in the list fragment, error_code must be numeric or parseInt throws;
                        // a non-zero code changes nothing.
                        if (Integer.parseInt(error_code) == 0) {
                            UserInfo userInfo = JsonUtil.parseJsonToBean(response, UserInfo.class);

                            // The balance is kept for the balance screen and also cached as text;
                            // for example, 12.5 is saved as "12.5".
                            balance = userInfo.user.balance;
                            ShareUtil.saveStringData(context, "BALANCE", "" + balance);
                            alipay_name = userInfo.user.alipay_name;
                            alipay_account = userInfo.user.alipay_account;

                            tv_user_nickname.setText(userInfo.user.nickname);
                            tv_user_username.setText(userInfo.user.username);
                            tv_user_answer_count.setText(userInfo.user.posts_answer_count + "");
                            tv_user_question_count.setText(userInfo.user.posts_count + "");
                            tv_user_balance.setText(balance + "");

                            // The avatar is center-cropped to 75 by 75 dp; there is no
                            // placeholder, only a fallback image for failures.
                            Picasso.with(context).load(userInfo.user.avatar).centerCrop()
                                    .resize(ScreenUtil.dip2px(context, 75), ScreenUtil.dip2px(context, 75))
                                    .error(R.drawable.head)
                                    .into(iv_user_avatar);

                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every branch reuses the same intent field; ids not listed reach default and do nothing.
        switch (v.getId()) {
            case R.id.rl_user_privacy:
                intent = new Intent(context, PrivacyActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_user_setting:
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
            // The question and answer rows both open UserActivity for the signed-in user; only the
            // "tag" extra, "question" or "answer", tells them apart.
            case R.id.rl_user_question:
                intent = new Intent(context, UserActivity.class);
                intent.putExtra("user_id", ShareUtil.getIntData(context, "USER_ID", 0));
                intent.putExtra("tag", "question");
                startActivity(intent);
                break;
            case R.id.rl_user_answer:
                intent = new Intent(context, UserActivity.class);
                intent.putExtra("user_id", ShareUtil.getIntData(context, "USER_ID", 0));
                intent.putExtra("tag", "answer");
                startActivity(intent);
                break;
            case R.id.bt_right_edit:
                intent = new Intent(context, EditActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_user_gold:
                // Passes the values from the last successful profile response.
                intent = new Intent(context, MyBalanceActivity.class);
                intent.putExtra("balance", balance);
                intent.putExtra("alipay_account", alipay_account);
                intent.putExtra("alipay_name", alipay_name);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the profile on every resume, so the views refresh each time the screen returns
        // to the foreground; initData does not read its argument, so null is passed.
        initData(null);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
