package com.elvolix.dada.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class Issue11SettingsTest extends JobTestSupport {

    private static final String ME = "13800000041";
    private String token;

    private MainActivity meTab() throws Exception {
        token = signUp(ME, "小明");
        loggedInAs(ME, token);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_user);
        return main;
    }


    @Test
    public void cacheSizeShowsAndCleanEmptiesIt() throws Exception {
        File cached = new File(app.getCacheDir(), "cached.bin");
        RandomAccessFile file = new RandomAccessFile(cached, "rw");
        file.setLength(3 * 1024 * 1024);
        file.close();
        MainActivity main = meTab();
        click(main, R.id.rl_user_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("3.0MB", text(setting, R.id.tv_cache_count));

        click(setting, R.id.rl_setting_clean_cache);
        dialogButton("取消");
        assertEquals(true, cached.exists());
        click(setting, R.id.rl_setting_clean_cache);
        dialogButton("确定");
        assertEquals(false, cached.exists());
        assertEquals("", text(setting, R.id.tv_cache_count));
    }

    @Test
    public void blackListShowsBlockedUsers() throws Exception {
        MainActivity main = meTab();
        String other = "13800000042";
        signUp(other, "小红");
        signUp("13800000043", "小刚");
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("f_user_id", idOf(other));
        call("user/" + idOf(ME) + "/blacklist/request", body, token);

        click(main, R.id.rl_user_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.rl_setting_black_list);
        BlackListActivity blackList = next(setting, BlackListActivity.class);
        ListView list = (ListView) blackList.findViewById(R.id.lv_black_list);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(findText(list, "小红"));
        assertEquals(View.GONE, blackList.findViewById(R.id.tv_black_list_empty).getVisibility());
    }

    @Test
    public void privacySwitchChangesNote() throws Exception {
        MainActivity main = meTab();
        click(main, R.id.rl_user_privacy);
        PrivacyActivity privacy = next(main, PrivacyActivity.class);
        assertEquals("关闭时，所有人都可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
        click(privacy, R.id.switch_privacy);
        assertEquals(true, ((Switch) privacy.findViewById(R.id.switch_privacy)).isChecked());
        assertEquals("开启后，只有好友可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
        click(privacy, R.id.switch_privacy);
        assertEquals("关闭时，所有人都可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
    }
}
