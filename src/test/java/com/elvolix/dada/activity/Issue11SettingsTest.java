/*
 * Robolectric tests for two screens opened from the user tab: settings, which shows the app cache
 * size and clears it after a confirm dialog, and privacy, whose note text follows its switch.
 * meTab signs up and logs in a fresh user, launches MainActivity and switches to the user tab, and
 * each test starts from there.
 */
package com.elvolix.dada.activity;

import android.widget.Switch;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;

public class Issue11SettingsTest extends JobTestSupport {

    private static final String ME = "13800000041";

    /**
     * Signs up ME each time it is called, so a test should call it once.
     */
    private MainActivity meTab() throws Exception {
        loggedInAs(ME, signUp(ME, "小明"));
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_user);
        return main;
    }


    @Test
    public void cacheSizeShowsAndCleanEmptiesIt() throws Exception {
        // The cache file is sized to 3 × 1024 × 1024 bytes, which the screen shows as "3.0MB".
        File cached = new File(app.getCacheDir(), "cached.bin");
        RandomAccessFile file = new RandomAccessFile(cached, "rw");
        file.setLength(3 * 1024 * 1024);
        file.close();
        MainActivity main = meTab();
        click(main, R.id.rl_user_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("3.0MB", text(setting, R.id.tv_cache_count));

        click(setting, R.id.rl_setting_clean_cache);
        // Cancelling leaves the file; confirming deletes it and blanks the size label rather than
        // showing zero.
        dialogButton("取消");
        assertEquals(true, cached.exists());
        click(setting, R.id.rl_setting_clean_cache);
        dialogButton("确定");
        assertEquals(false, cached.exists());
        assertEquals("", text(setting, R.id.tv_cache_count));
    }

    @Test
    public void privacySwitchChangesNote() throws Exception {
        MainActivity main = meTab();
        click(main, R.id.rl_user_privacy);
        PrivacyActivity privacy = next(main, PrivacyActivity.class);
        assertEquals("关闭时，所有人都可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
        // Each tap toggles the switch and swaps the note between the two texts; a second tap
        // brings back the first.
        click(privacy, R.id.switch_privacy);
        assertEquals(true, ((Switch) privacy.findViewById(R.id.switch_privacy)).isChecked());
        assertEquals("开启后，只有好友可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
        click(privacy, R.id.switch_privacy);
        assertEquals("关闭时，所有人都可以查看你的提问和回答", text(privacy, R.id.tv_privacy_note));
    }
}
