package com.elvolix.dada.activity;

import android.view.View;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.elvolix.dada.utils.ShareUtil;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class Issue8LogoutTest extends JobTestSupport {

    @Test
    public void logOutFromSettings() throws Exception {
        loggedInAs("13800000002", signUp("13800000002", "小明"));
        MainActivity main = launch(MainActivity.class);
        assertEquals(String.valueOf(idOf("13800000002")), JPushInterface.getAlias());

        click(main, R.id.rl_main_user);
        click(main, R.id.rl_user_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.rl_setting_login_out);
        dialogButton("确定");

        assertEquals("", ShareUtil.getStringData(app, "TOKEN", "x"));
        assertEquals("", ShareUtil.getStringData(app, "IM_TOKEN", "x"));
        assertEquals("", JPushInterface.getAlias());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_login).getVisibility());
        next(setting, MainActivity.class);
    }
}
