package com.elvolix.dada.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvolix.dada.R;
import com.elvolix.dada.adapter.ConversationListAdapterEx;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.common.AppManager;
import com.elvolix.dada.event.ExitEvent;
import com.elvolix.dada.fragment.ConversationListFragment2;
import com.elvolix.dada.fragment.HomeFragment;
import com.elvolix.dada.fragment.UserFragment;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.listener.MyConversationBehaviorListener;
import com.elvolix.dada.model.PhoneBean;
import com.elvolix.dada.ui.viewpager.LazyViewPager2;
import com.elvolix.dada.ui.viewpager.NoScrollViewPager;
import com.elvolix.dada.utils.ExampleUtil;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements LazyViewPager2.OnPageChangeListener, View.OnClickListener {


    private NoScrollViewPager mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private List<Fragment> mFragment = new ArrayList<Fragment>();
    private RelativeLayout rl_main_im, rl_main_home, rl_main_user;
    private ImageView iv_main_im, iv_main_home, iv_main_user;
    private static int currIndex = 0;
    private TextView ib_left_newchat;
    private RelativeLayout title_bar_main, rl_main_login;
    private FrameLayout fl_main_footer;

    private ArrayList<String> fragmentTags;
    private FragmentManager fragmentManager;
    private long mExitTime;//记录退出时间


    private ConversationListFragment2 listFragment;

    private Fragment mConversationList;
    private Fragment mConversationListFragment = null;
    private TextView textUnreadLabel;
    private String user_id;

    private static final String TAG = MainActivity.class.getSimpleName();
    private String Token;
    private static final int MSG_SET_ALIAS = 1001;

    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 升级更新
        XiaomiUpdateAgent.update(this, true);
        fragmentManager = getSupportFragmentManager();
        //1.注册eventbus的注册
        EventBus.getDefault().register(this);
        //2.初始化 View
        initView();
        //融云 监听
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        setUserInfo();
        setInputProvider();
        //融云连接
        rongConnect();
        if (ShareUtil.getStringData(getApplication(), "TOKEN", "").length() != 0) {
            AppManager.setHasLogin(true);
            fl_main_footer.setVisibility(View.VISIBLE);
            rl_main_login.setVisibility(View.GONE);
        } else {
            AppManager.setHasLogin(false);
            rl_main_login.setVisibility(View.VISIBLE);
            fl_main_footer.setVisibility(View.GONE);
        }
        user_id = String.valueOf(ShareUtil.getIntData(getApplication(), "USER_ID", 0));
        //3.初始化方法
        initEvent();
        setAlias();
        initMainViewPager();
        //重新设置所有title的颜色
        changeTextViewColor();
        changeSelectedTabState(1);
        mViewPager.setCurrentItem(1);
        initData(savedInstanceState);
    }

    private void initEvent() {
        rl_main_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setAlias() {
        if (TextUtils.isEmpty(user_id) || "0".equals(user_id)) {
            Log.i(TAG, "alias不能为空");
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(user_id)) {
            Log.i(TAG, "格式不对");
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, user_id));
    }

    private void rongConnect() {
        if (ShareUtil.getStringData(this, "IM_TOKEN", "").length() == 0) {
            OkHttpUtils.get().url("https://backend.example/v1/rong/" + ShareUtil.getIntData(getApplicationContext(), "USER_ID", 0) + "/gettoken")
                    .addHeader("Authorization", ShareUtil.getStringData(getApplicationContext(), "TOKEN", ""))
                    .build().

                    execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.i(TAG, "Exception" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            String error_code = JsonUtil.getFieldValue(s, "error_code");
                            if (Integer.parseInt(error_code) == 0) {
                                String rcloud_token = JsonUtil.getFieldValue(s, "rcloud_token");
                                ShareUtil.saveStringData(getApplicationContext(), "IM_TOKEN", rcloud_token);
                                RongIM.connect(rcloud_token, new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onTokenIncorrect() {
                                        Log.i(TAG, "onTokenIncorrect");
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        Log.e(TAG, "——onSuccess— -" + s);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        Log.e(TAG, "——onError— -" + errorCode);
                                    }
                                });
                            }
                            Log.i(TAG, s);
                        }
                    });
        } else {
            RongIM.connect(ShareUtil.getStringData(getApplicationContext(), "IM_TOKEN", ""), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.i(TAG, "onTokenIncorrect");
                    ShareUtil.saveStringData(getApplicationContext(), "IM_TOKEN", "");
                    rongConnect();
                }

                @Override
                public void onSuccess(String s) {
                    Log.i(TAG, "——onSuccess— -" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.i(TAG, "——onError— -" + errorCode);

                }
            });
        }
    }

    private void setUserInfo() {

        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                OkHttpUtils.postString()
                        .tag(this)
                        .url("https://backend.example/v1/user/" + userId)
                        .content(new Gson().toJson(new UserId(ShareUtil.getIntData(getApplication(), "USER_ID", 0))))
                        .mediaType(MediaType.parse("application/json"))
                        .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Log.i(TAG, e.getMessage());
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                String error_code = JsonUtil.getFieldValue(s, "error_code");
                                if (Integer.parseInt(error_code) == 0) {
                                    com.elvolix.dada.model.UserInfo userInfo = JsonUtil.parseJsonToBean(s, com.elvolix.dada.model.UserInfo.class);
                                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId, userInfo.user.nickname, Uri.parse(userInfo.user.avatar)));
                                }

                            }
                        });


                return null;
            }
        }, true);

    }

    private void initData(final Bundle savedInstanceState) {
        OkHttpUtils.postString()
                .tag(this)
                .url("https://backend.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0))
                .content(new Gson().toJson(new UserId(ShareUtil.getIntData(getApplication(), "USER_ID", 0))))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String s, int i) {
                        String error_code = JsonUtil.getFieldValue(s, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            com.elvolix.dada.model.UserInfo userInfo = JsonUtil.parseJsonToBean(s, com.elvolix.dada.model.UserInfo.class);
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo("" + ShareUtil.getIntData(getApplication(), "USER_ID", 0), userInfo.user.nickname, Uri.parse(userInfo.user.avatar)));
                        }
                    }
                });

        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
    }

    private void initView() {
        rl_main_im = (RelativeLayout) findViewById(R.id.rl_main_im);
        rl_main_home = (RelativeLayout) findViewById(R.id.rl_main_home);
        rl_main_user = (RelativeLayout) findViewById(R.id.rl_main_user);

        iv_main_im = (ImageView) findViewById(R.id.iv_main_im);
        iv_main_home = (ImageView) findViewById(R.id.iv_main_home);
        iv_main_user = (ImageView) findViewById(R.id.iv_main_user);
        textUnreadLabel = (TextView) findViewById(R.id.textUnreadLabel);
        title_bar_main = (RelativeLayout) findViewById(R.id.title_bar_main);
        ib_left_newchat = (TextView) findViewById(R.id.ib_left_newchat);
        rl_main_login = (RelativeLayout) findViewById(R.id.rl_main_login);
        fl_main_footer = (FrameLayout) findViewById(R.id.fl_main_footer);

        rl_main_home.setOnClickListener(this);
        rl_main_im.setOnClickListener(this);
        rl_main_user.setOnClickListener(this);
        ib_left_newchat.setOnClickListener(this);
    }


    @Subscribe
    public void onMessageEvent(final ExitEvent event) {
        mViewPager.setCurrentItem(1);
        if (ShareUtil.getStringData(getApplication(), "TOKEN", "").length() != 0) {
            AppManager.setHasLogin(true);
            fl_main_footer.setVisibility(View.VISIBLE);
            rl_main_login.setVisibility(View.GONE);
        } else {
            AppManager.setHasLogin(false);
            rl_main_login.setVisibility(View.VISIBLE);
            fl_main_footer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置ViewPager
     */
    private void initMainViewPager() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        mFragment.add(initConversationList());
        mFragment.add(new HomeFragment());
        mFragment.add(new UserFragment());
        mViewPager.setOffscreenPageLimit(0);
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragment.get(position);
            }

            @Override
            public int getCount() {
                return mFragment.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private Fragment initConversationList() {
        listFragment = ConversationListFragment2.getInstance();
        listFragment.setAdapter(new ConversationListAdapterEx(RongContext.getInstance()));
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .build();
        listFragment.setUri(uri);
        listFragment.getAdapter().notifyDataSetChanged();
        return listFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(final int position) {
        //重新设置所有title的颜色
        changeTextViewColor();
        changeSelectedTabState(position);
        switch (position) {
            case 0:
                listFragment.getAdapter().notifyDataSetChanged();
                title_bar_main.setVisibility(View.VISIBLE);
                //调用接口，进行判断显示内
                OkHttpUtils.get()
                        .tag(this)
                        .url("https://backend.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/friends")
                        .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Log.i(TAG, e.getMessage());
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                String error_code = JsonUtil.getFieldValue(s, "error_code");
                                if (Integer.parseInt(error_code) == 0) {
                                    PhoneBean phoneBean = JsonUtil.parseJsonToBean(s, PhoneBean.class);
                                    Log.i(TAG, phoneBean.wait_add_count + "");
                                    if (phoneBean.wait_add_count > 0) {
                                        ib_left_newchat.setVisibility(View.VISIBLE);
                                        if (phoneBean.wait_add_count >= 10) {
                                            ib_left_newchat.setText("+");
                                        } else {
                                            ib_left_newchat.setBackgroundResource(R.drawable.left_to_newchat_al);
                                            ib_left_newchat.setText("" + phoneBean.wait_add_count);
                                        }
                                    } else {
                                        ib_left_newchat.setText("");
                                        ib_left_newchat.setBackgroundResource(R.drawable.left_to_newchat);
                                    }
                                    Log.i(TAG, s);
                                }
                            }
                        });

                break;
            case 1:
                title_bar_main.setVisibility(View.GONE);
                break;
            case 2:
                title_bar_main.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }


    private void changeTextViewColor() {

        iv_main_im.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_im_bg_no));
        iv_main_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_home_bg_no));
        iv_main_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_user_bg_no));

    }

    /**
     * 改变tab的状态
     *
     * @param position
     */
    private void changeSelectedTabState(int position) {

        switch (position) {
            case 0:
                iv_main_im.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_im_bg));
                break;
            case 1:
                iv_main_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_home_bg));
                break;
            case 2:
                iv_main_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_user_bg));
                break;

            default:

                break;

        }

    }


    final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP,
            Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE};

    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                textUnreadLabel.setVisibility(View.GONE);
            } else if (count > 0 && count < 100) {
                textUnreadLabel.setVisibility(View.VISIBLE);
                textUnreadLabel.setText(count + "");
            } else {
                textUnreadLabel.setVisibility(View.VISIBLE);
                textUnreadLabel.setText(R.string.no_read_message);
            }
        }
    };

    private void setInputProvider() {

        InputProvider.ExtendProvider[] multiProvider = {new ImageInputProvider(RongContext.getInstance())};
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, multiProvider);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main_im:
                mViewPager.setCurrentItem(0, false);
                title_bar_main.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_main_home:
                mViewPager.setCurrentItem(1, false);
                title_bar_main.setVisibility(View.GONE);
                break;
            case R.id.rl_main_user:
                mViewPager.setCurrentItem(2, false);
                title_bar_main.setVisibility(View.GONE);
                break;
            case R.id.ib_left_newchat:
                Intent intent = new Intent(getApplication(), ChatListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    @Subscribe //反注册eventbus
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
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

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            new TagAliasCallback() {

                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    Log.d(TAG, alias + code);
                                    switch (code) {
                                        case 0:
                                            Log.i(TAG, "Set tag and alias success");
                                            break;

                                        case 6002:
                                            Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                                            if (ExampleUtil.isConnected(getApplicationContext())) {
                                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                                            } else {
                                                Log.i(TAG, "No network");
                                            }
                                            break;

                                        default:
                                            Log.e(TAG, "Failed with errorCode = " + code);
                                    }

                                }

                            });
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
