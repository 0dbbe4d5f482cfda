/*
 * Shows a user's profile, either another user's or one's own. It has a collapsing header with
 * avatar, nickname and question and answer counts, and a two-page pager of that user's questions
 * and answers. When viewing someone else it also shows an add-friend button and a bottom bar that
 * opens a private chat. onCreate reads the target id from the intent, then builds the views, sends
 * the profile request and wires the listeners, in that order. The profile response fills the
 * header and sets the friend and block flags that the overflow menu reads for its unfriend,
 * block/unblock and report actions.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.fragment.AnswerListFragment;
import com.elvolix.dada.fragment.QuestionListFragment;
import com.elvolix.dada.http.Report;
import com.elvolix.dada.http.RequestFriend;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.UserInfo;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.popwindow.ReportPopupWindow;
import com.elvolix.dada.ui.popwindow.UserPopwindow;
import com.elvolix.dada.ui.viewpager.LazyViewPager;
import com.elvolix.dada.ui.viewpager.MyViewPager;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Implements View.OnClickListener only for the add-friend button; every other view gets its own
 * anonymous listener.
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "UserActivity";
    private AppBarLayout app_bar_layout;
    private MyViewPager mViewPager;
    private CircleImageView iv_other_user_avatar;
    private TextView tv_other_user_nickname;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView tv_user_answer;
    private TextView tv_user_answer_count;
    private TextView tv_user_question;
    private TextView tv_user_question_count;
    private ImageView dian1;
    private ImageView dian2;
    private LinearLayout ll_user_answer;
    private LinearLayout ll_user_question;
    private LinearLayout head_layout;
    /**
     * Overflow popup, rebuilt each time the settings menu item is pressed so it receives the
     * current friend and block flags.
     */
    private UserPopwindow pop;
    /**
     * Id of the profile being shown; it stays 0 when the intent has no nonzero "user_id" extra.
     */
    private int user_id;
    private ImageButton ib_user_add_friend;
    private UserInfo userInfo;
    /**
     * True when the shown profile is the logged-in user; it hides the chat bar, the add-friend
     * button and the settings menu item.
     */
    private boolean isSelf = false;
    /**
     * Relationship code from the profile response: 1 and 2 disable the add-friend button, and only
     * 2 counts as friends.
     */
    private int status;
    /**
     * Chat bar layered over the bottom of the screen; clicking it opens a private conversation
     * once the profile has loaded.
     */
    private View bottom;
    /**
     * Set from is_blocked in the profile response and flipped by successful block or unblock
     * calls; it picks which blacklist endpoint the menu calls.
     */
    private boolean isBlock = false;
    /**
     * True only while the server reports status 2 or until an unfriend call succeeds; the unfriend
     * action does nothing while it is false.
     */
    private boolean isFriend = false;
    /**
     * Optional intent extra that picks the starting page: "answer" opens page 1 and "question"
     * opens page 0.
     */
    private String tag;
    /**
     * Report-reason popup; reportItemsOnClick reads the chosen reason's text from it and dismisses
     * it.
     */
    private ReportPopupWindow reportWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Inflated with a null root, so its size and position come only from the params built
        // below, not from the layout file.
        bottom = LayoutInflater.from(this).inflate(R.layout.view_user_to_chat, null);
        // The match-parent height given here is replaced below by 50dp converted to pixels; the
        // width is set to match-parent again, and gravity pins the bar to the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtil.dip2px(this, 50);
        // addContentView adds the bar on top of the layout set by setContentView instead of
        // replacing it, so the bar overlaps the pager's bottom edge.
        addContentView(bottom, lp);
        Intent data = getIntent();
        if (data != null) {
            tag = data.getStringExtra("tag");
            // A missing extra and an explicit 0 are treated alike: user_id keeps its default 0.
            if (data.getIntExtra("user_id", 0) != 0) {
                user_id = data.getIntExtra("user_id", 0);
            }
            Log.i(TAG, "" + user_id);
            //判断是否是本人
            if (user_id == ShareUtil.getIntData(getApplication(), "USER_ID", 0)) {
                // Both sides default to 0, so with no id in the intent and no stored login id the
                // page also counts as self.
                isSelf = true;
            }
        }
        // initView must run first because the profile callback and the listeners both touch the
        // views it looks up, and initEvent sets the pager adapter that the tag handling below
        // depends on.
        initView();
        initData();
        initEvent();
        // Runs after initEvent, because setCurrentItem needs the adapter that setupViewPager
        // installs there; the tab styling is applied directly as well as by moving the page.
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("answer")) {
                clickRight();
                mViewPager.setCurrentItem(1);
            } else if (tag.equals("question")) {
                clickLeft();
                mViewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Fetches the shown profile: the path carries the shown user's id, and the JSON body carries
     * the viewer's own id from storage.
     */
    private void initData() {
        OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + user_id)
                .content(new Gson().toJson(new UserId(ShareUtil.getIntData(getApplication(), "USER_ID", 0)))).mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, e.getMessage());
                        ToastUtil.show(getApplication(), R.string.err);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // error_code is read as text and must parse as an integer; only 0 counts
                        // as success, and any other value leaves the header unfilled.
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            userInfo = JsonUtil.parseJsonToBean(response, UserInfo.class);
                            // Example: status 2 makes isFriend true and disables the button;
                            // status 1 disables it but leaves isFriend false; status 0 enables it.
                            status = userInfo.status;
                            int is_blocked = userInfo.is_blocked;
                            // Any nonzero is_blocked counts as blocked; this value decides whether
                            // the menu's shield action blocks or unblocks.
                            if (is_blocked == 0) {
                                isBlock = false;
                            } else {
                                isBlock = true;
                            }
                            if (status == 2) {
                                isFriend = true;
                            } else {
                                isFriend = false;
                            }
                            //已发出请求或已是好友
                            if (status == 1 || status == 2) {
                                ib_user_add_friend.setBackgroundResource(R.drawable.user_add_already);
                                ib_user_add_friend.setClickable(false);
                            } else {
                                ib_user_add_friend.setBackgroundResource(R.drawable.user_add_friend);
                                ib_user_add_friend.setClickable(true);
                            }
                            tv_other_user_nickname.setText(userInfo.user.nickname);
                            // The counts are joined to an empty string so setText receives text;
                            // an int argument would be read as a string resource id.
                            tv_user_question_count.setText("" + userInfo.user.posts_count);
                            tv_user_answer_count.setText("" + userInfo.user.posts_answer_count);
                            // Glide loads the avatar as a centre-cropped bitmap, showing head_p3
                            // while loading and again if the load fails.
                            Glide.with(getApplication()).load(userInfo.user.avatar).asBitmap().centerCrop().placeholder(R.drawable.head_p3)
                                    .error(R.drawable.head_p3).into(iv_other_user_avatar);
                            Log.i(TAG, response);
                        }
                        Log.i(TAG, new Gson().toJson(new UserId(user_id)));
                        Log.i(TAG, response);
                    }
                });
    }

    /**
     * Sets visibility for self mode, wires the tabs, pager, toolbar and header listeners, and ends
     * by installing the pager adapter.
     */
    private void initEvent() {
        if (isSelf) {
            ib_user_add_friend.setVisibility(View.GONE);
            bottom.setVisibility(View.GONE);
        } else {
            ib_user_add_friend.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
        // Clicks are ignored until the profile response has set userInfo, since the nickname is
        // needed as the conversation title.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开启单聊会话
                if (userInfo != null) {
                    // RongIM takes the target id as a string, so user_id is converted; the
                    // nickname becomes the conversation title.
                    RongIM.getInstance().startConversation(UserActivity.this, Conversation.ConversationType.PRIVATE, user_id + "", userInfo.user.nickname);
                }
            }
        });
        // Brings the tab highlight in line with the pager's current item before any page change
        // has fired.
        if (mViewPager.getCurrentItem() == 0) {
            clickLeft();
        } else {
            clickRight();
        }
        mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the question list and page 1 is the answer list, matching the order of
                // addFragment in setupViewPager.
                if (position == 0) {
                    clickLeft();
                } else {
                    clickRight();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ll_user_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false jumps straight to the page without a smooth scroll.
                mViewPager.setCurrentItem(0, false);
            }
        });
        ll_user_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1, false);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title appears once the header has scrolled up by two thirds of head_layout's
                // height, using integer arithmetic. Example: height 300 gives -300/3*2 = -200, so
                // offsets of -200 and below show the nickname.
                if (verticalOffset <= -head_layout.getHeight() / 3 * 2) {
                    collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.black));
                    if (userInfo != null) {
                        collapsingToolbar.setTitle(userInfo.user.nickname);
                    }
                } else {
                    // A single space blanks the collapsing title while the header is mostly
                    // expanded.
                    collapsingToolbar.setTitle(" ");
                }
            }
        });
        // The adapter is installed only after the page-change listener above has been registered.
        setupViewPager(mViewPager);
        ib_user_add_friend.setOnClickListener(this);
    }

    /**
     * Highlights the answers tab: its label and count turn black and dian2 shows, while the
     * question label and count turn grey and dian1 is hidden.
     */
    private void clickRight() {
        tv_user_answer.setTextColor(getResources().getColor(R.color.black));
        tv_user_answer_count.setTextColor(getResources().getColor(R.color.black));
        dian2.setVisibility(View.VISIBLE);
        tv_user_question.setTextColor(getResources().getColor(R.color.text184));
        tv_user_question_count.setTextColor(getResources().getColor(R.color.text184));
        dian1.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of clickRight: it highlights the questions tab and shows dian1.
     */
    private void clickLeft() {
        tv_user_question.setTextColor(getResources().getColor(R.color.black));
        tv_user_question_count.setTextColor(getResources().getColor(R.color.black));
        dian1.setVisibility(View.VISIBLE);
        tv_user_answer.setTextColor(getResources().getColor(R.color.text184));
        tv_user_answer_count.setTextColor(getResources().getColor(R.color.text184));
        dian2.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up every view field and installs the toolbar as the action bar; setSupportActionBar
     * has to come before getSupportActionBar, which returns the bar set here.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        head_layout = (LinearLayout) findViewById(R.id.head_layout);
        ll_user_question = (LinearLayout) findViewById(R.id.ll_user_question);
        ll_user_answer = (LinearLayout) findViewById(R.id.ll_user_answer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.left_arrow_black);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        iv_other_user_avatar = (CircleImageView) findViewById(R.id.iv_other_user_avatar);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        tv_other_user_nickname = (TextView) findViewById(R.id.tv_other_user_nickname);
        tv_user_answer = (TextView) findViewById(R.id.tv_user_answer);
        tv_user_answer_count = (TextView) findViewById(R.id.tv_user_answer_count);
        tv_user_question = (TextView) findViewById(R.id.tv_user_question);
        tv_user_question_count = (TextView) findViewById(R.id.tv_user_question_count);
        dian1 = (ImageView) findViewById(R.id.dian1);
        dian2 = (ImageView) findViewById(R.id.dian2);
        ib_user_add_friend = (ImageButton) findViewById(R.id.ib_user_add_friend);
    }

    /**
     * The order of addFragment calls fixes the page indices that clickLeft, clickRight and the
     * "tag" extra rely on.
     */
    private void setupViewPager(MyViewPager mViewPager) {
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new QuestionListFragment());
        adapter.addFragment(new AnswerListFragment());
        mViewPager.setAdapter(adapter);
    }

    /**
     * Handles only the settings item, returning true for every item. It opens a popup offering
     * report, unfriend and block or unblock, dims the window while it is open and restores full
     * opacity on dismiss.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.action_settings) {
                // isFriend and isBlock are passed in when the popup is built, so each opening
                // reflects the flags as they stand at that moment.
                pop = new UserPopwindow(UserActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            //举报
                            case R.id.rl_user_report:
                                pop.dismiss();
                                reportWindow = new ReportPopupWindow(UserActivity.this, reportItemsOnClick);
                                // tv_user_answer serves only as the anchor view; the gravity
                                // places the report popup at the bottom centre of the window.
                                reportWindow.showAtLocation(tv_user_answer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                // The window is dimmed to 0.7 alpha while the report popup is
                                // open, and the dismiss listener below restores it to 1.
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 0.7f;
                                getWindow().setAttributes(lp);
                                reportWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                                        lp.alpha = 1f;
                                        getWindow().setAttributes(lp);
                                    }
                                });
                                break;
                            //解除好友
                            case R.id.rl_user_defriend:
                                // The popup is dismissed before the request, so the user gets
                                // feedback only from the toast on success or error.
                                pop.dismiss();
                                // Nothing is sent unless the profile response or the flag marks
                                // the users as friends. Success clears isFriend and enables the
                                // add-friend button again.
                                if (isFriend) {
                                    OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/friend/delete")
                                            .content(new Gson().toJson(new RequestFriend(user_id))).mediaType(MediaType.parse("application/json"))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            ToastUtil.show(getApplication(), e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.i(TAG, response);
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                isFriend = false;
                                                // After a successful unfriend the add-friend button
                                                // is re-enabled, and a later tap sends a new request
                                                // through onClick.
                                                ib_user_add_friend.setBackgroundResource(R.drawable.user_add_friend);
                                                ib_user_add_friend.setClickable(true);
                                                ToastUtil.show(getApplication(), "解除好友关系成功");
                                            }
                                        }
                                    });
                                }
                                break;
                            //屏蔽
                            case R.id.rl_user_shield:
                                pop.dismiss();
                                // Uses the blacklist request endpoint when not blocked and the
                                // cancel endpoint when blocked; both send the shown user's id in
                                // the body.
                                if (!isBlock) {
                                    OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/blacklist/request")
                                            .content(new Gson().toJson(new RequestFriend(user_id))).mediaType(MediaType.parse("application/json"))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "blacklist/request");
                                            ToastUtil.show(getApplication(), R.string.err);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.i(TAG, response);
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // isBlock changes only on error_code 0, so a failed
                                                // call leaves the next menu opening offering the
                                                // same action.
                                                isBlock = true;
                                                ToastUtil.show(getApplication(), "屏蔽成功");
                                            }
                                        }
                                    });
                                } else {
                                    OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/blacklist/cancel")
                                            .content(new Gson().toJson(new RequestFriend(user_id))).mediaType(MediaType.parse("application/json"))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "blacklist/request");
                                            ToastUtil.show(getApplication(), R.string.err);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.i(TAG, response);
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // Clearing the flag makes the next menu opening
                                                // offer blocking again.
                                                isBlock = false;
                                                ToastUtil.show(getApplication(), "解除屏蔽成功");
                                            }
                                        }
                                    });
                                }
                                break;
                        }
                    }
                }, isFriend, isBlock);
                //设置菜单显示的位置
                pop.showAtLocation(tv_user_answer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                //使背景变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity window while the menu popup is shown; the dismiss listener
                // below sets alpha back to 1.
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
            }
            return true;
        }
    };
    /**
     * Held in a field, so its value persists between reports: a click on any view other than the
     * seven reason buttons sends the previous reason, or null before the first.
     */
    private String reason = null;
    //实现举报的onclick监听接口
    private View.OnClickListener reportItemsOnClick = new View.OnClickListener() {

        // Dismisses the reason popup, copies the clicked button's text into reason, then sends the
        // report regardless of which view was clicked.
        public void onClick(View v) {
            reportWindow.dismiss();
            switch (v.getId()) {
                case R.id.bt_report_Selftimer:
                    reason = reportWindow.getText(R.id.bt_report_Selftimer);
                    break;
                case R.id.bt_report_Advertising:
                    reason = reportWindow.getText(R.id.bt_report_Advertising);
                    break;
                case R.id.bt_report_Porn:
                    reason = reportWindow.getText(R.id.bt_report_Porn);
                    break;
                case R.id.bt_report_Rumor:
                    reason = reportWindow.getText(R.id.bt_report_Rumor);
                    break;
                case R.id.bt_report_Marketing:
                    reason = reportWindow.getText(R.id.bt_report_Marketing);
                    break;
                case R.id.bt_report_Insult:
                    reason = reportWindow.getText(R.id.bt_report_Insult);
                    break;
                case R.id.bt_report_Infringement:
                    reason = reportWindow.getText(R.id.bt_report_Infringement);
                    break;
            }
            // Posts to the viewer's own report path with a body holding the reported user's id and
            // the reason text.
            OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/report").
                    content(new Gson().toJson(new Report(user_id, reason))).mediaType(MediaType.parse("application/json"))
                    .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i(TAG, "https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "blacklist/request");
                    ToastUtil.show(getApplication(), e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.i(TAG, response);
                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                    // Only error_code 0 shows the thanks toast; other codes are logged and produce
                    // no message.
                    if (Integer.parseInt(error_code) == 0) {
                        ToastUtil.show(getApplication(), "感谢您的举报");
                    }
                }
            });
        }
    };

    /**
     * Runs after onCreate has set isSelf, so the settings item is hidden on the viewer's own
     * profile.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        if (isSelf) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return true;
    }

    /**
     * Fixed list of page fragments. Only addFragment fills the lists, so the page count equals the
     * number of fragments added, which is two here.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }

        /**
         * Gives the fragment at this position a bundle with the shown user_id before returning it,
         * so each list loads this profile's questions or answers.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle params = new Bundle();
            params.putInt("user_id", user_id);
            mFragments.get(position).setArguments(params);
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Two pages, one each for questions and answers.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Sends a friend request. The button is switched to the sent state and disabled before the
     * request so repeated taps cannot send duplicates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发出好友请求
            case R.id.ib_user_add_friend:
                ib_user_add_friend.setBackgroundResource(R.drawable.user_add_already);
                ib_user_add_friend.setClickable(false);
                OkHttpUtils.postString().tag(this).url("https://api.service.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/friend/request")
                        .content(new Gson().toJson(new RequestFriend(user_id))).mediaType(MediaType.parse("application/json"))
                        .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", "")).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the button is restored to its enabled add-friend
                        // state so the user can retry.
                        ToastUtil.show(getApplication(), e.getMessage());
                        ib_user_add_friend.setBackgroundResource(R.drawable.user_add_friend);
                        ib_user_add_friend.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        // A nonzero error_code leaves the button disabled, as the request is still
                        // treated as sent; only code 0 shows the confirmation toast.
                        if (Integer.parseInt(error_code) == 0) {
                            ToastUtil.show(getApplication(), "请求已发送,等待对方同意");
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause, under the same
        // "UserActivity" page name, for MobclickAgent's page tracking.
        MobclickAgent.onPageStart("UserActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserActivity");
        MobclickAgent.onPause(this);
    }
}
