/*
 * Runs the settings screen, which has three rows: the block list, clearing the app cache and
 * logging out. initEvent shows the cache size reported by DataCleanManager and builds the enter
 * and exit animations that both confirmation dialogs use; it runs in onCreate, before any click
 * can arrive. The clear-cache row and the logout row each open a NormalDialog whose first button
 * only dismisses it and whose second button performs the action. The activity registers with the
 * default EventBus in onCreate and unregisters in onDestroy.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elvolix.dada.R;
import com.elvolix.dada.animation.BaseAnimatorSet;
import com.elvolix.dada.animation.BounceEnter.BounceTopEnter;
import com.elvolix.dada.animation.SlideExit.SlideBottomExit;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.common.AppManager;
import com.elvolix.dada.event.ExitEvent;
import com.elvolix.dada.ui.dialog.listener.OnBtnClickL;
import com.elvolix.dada.ui.dialog.widget.NormalDialog;
import com.elvolix.dada.utils.DataCleanManager;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = SettingActivity.class.getSimpleName();
    private TextView txt_title;
    private Intent intent;
    /**
     * Shared by both confirmation dialogs; built in initEvent, so it is set before onClick can use
     * it.
     */
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    private ImageButton bt_edit_back;
    private RelativeLayout rl_setting_black_list;
    private RelativeLayout rl_setting_clean_cache;
    private RelativeLayout rl_setting_login_out;
    private TextView tv_cache_count;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered here and unregistered in onDestroy, so the bus holds this activity only while
        // it exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // Reading the cache size may throw; the error is only printed and the label keeps the text
        // from the layout.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(getApplicationContext());
            Log.i(TAG,totalCacheSize);
            tv_cache_count.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bas_in = new BounceTopEnter();
        bas_out = new SlideBottomExit();
        rl_setting_black_list.setOnClickListener(this);
        rl_setting_clean_cache.setOnClickListener(this);
        rl_setting_login_out.setOnClickListener(this);
        bt_edit_back.setOnClickListener(this);
    }

    private void initData() {

    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.setting);
        rl_setting_black_list = (RelativeLayout) findViewById(R.id.rl_setting_black_list);
        rl_setting_clean_cache = (RelativeLayout) findViewById(R.id.rl_setting_clean_cache);
        rl_setting_login_out = (RelativeLayout) findViewById(R.id.rl_setting_login_out);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        tv_cache_count= (TextView) findViewById(R.id.tv_cache_count);
    }

    @Override
    public void onClick(View v) {
        // Each variable is assigned once, in its own case, which is what lets the anonymous
        // listeners below capture it.
        NormalDialog dialog, dialogClean;
        switch (v.getId()) {
            case R.id.rl_setting_black_list:
                intent = new Intent(this, BlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setting_clean_cache:
                dialogClean = new NormalDialog(this);
                dialogClean.title("温馨提示").titleTextColor(Color.parseColor("#0EADFF"))
                        .content("是否清除缓存?")
                        .style(2)
                        .titleTextSize(23)
                        .showAnim(bas_in)
                        .dismissAnim(bas_out)
                        .show();
                dialogClean.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialogClean.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // After clearing, the size label is blanked rather than
                                // recomputed.
                                DataCleanManager.clearAllCache(getApplicationContext());
                                tv_cache_count.setText("");
                                dialogClean.dismiss();
                            }
                        });

                break;
            case R.id.rl_setting_login_out:
                dialog = new NormalDialog(this);
                dialog.title("温馨提示").titleTextColor(Color.parseColor("#0EADFF"))
                        .titleTextSize(14)
                        .content("是否退出Hola?")
                        .style(2)
                        .titleTextSize(23)
                        .showAnim(bas_in)
                        .dismissAnim(bas_out)
                        .show();
                dialog.setOnBtnClickL(
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                dialog.dismiss();
                            }
                        },
                        new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                // Clear the stored session and push alias before leaving
                                ShareUtil.saveStringData(getApplication(), "TOKEN", "");
                                JPushInterface.setAliasAndTags(SettingActivity.this.getApplicationContext(),"", null, null);
                                ShareUtil.saveStringData(SettingActivity.this.getApplicationContext(), "IM_TOKEN","");
                                // The logged-out flag is set before the ExitEvent is posted, so a
                                // subscriber that checks AppManager sees the logged-out state.
                                AppManager.setHasLogin(false);
                                AppManager.getAppManager();
                                // ExitEvent("exit") is posted on the default bus for any
                                // subscribed screens. This activity is not finished here;
                                // MainActivity is started on top of it.
                                EventBus.getDefault().post(new ExitEvent("exit"));
                                dialog.dismiss();
                                Intent intent=new Intent(SettingActivity.this,MainActivity.class);
                                startActivity(intent);

                            }
                        });
                break;
            case R.id.bt_edit_back:
                finish();
                break;
        }
    }
    @Subscribe
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate; without it, the bus would keep referencing this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart and onResume pair with onPageEnd and onPause under the
        // same TAG.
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
