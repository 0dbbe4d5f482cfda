package com.elvolix.dada.activity;

import android.view.KeyEvent;
import android.view.View;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.elvolix.dada.utils.ShareUtil;

import org.junit.Test;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Issue8StartTest extends JobTestSupport {

    /** The user the IM client is connected as (null when none). */
    static String imUser() throws Exception {
        Field field = RongIMClient.class.getDeclaredField("currentUserId");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void loggedInStartShowsFooterConnectsImSetsAliasAndLoadsProfile() throws Exception {
        signUp("13800000001", "other");
        loggedInAs("13800000002", signUp("13800000002", "小明"));
        String me = String.valueOf(idOf("13800000002"));
        JPushInterface.setAliasAndTags(app, "", null, null);

        MainActivity main = launch(MainActivity.class);

        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_footer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_login).getVisibility());
        assertEquals(me, imUser());
        assertEquals(me, IMServer.userOf(ShareUtil.getStringData(app, "IM_TOKEN", "")));
        assertEquals(me, JPushInterface.getAlias());
        assertEquals("小明", RongIM.getInstance().getUserInfo(me).getName());
    }

    @Test
    public void startConnectsWithSavedImToken() throws Exception {
        loggedInAs("13800000002", signUp("13800000002", "小明"));
        String me = String.valueOf(idOf("13800000002"));
        String saved = IMServer.getToken(me);
        ShareUtil.saveStringData(app, "IM_TOKEN", saved);

        launch(MainActivity.class);

        assertEquals(me, imUser());
        assertEquals(saved, ShareUtil.getStringData(app, "IM_TOKEN", ""));
    }

    @Test
    public void startWithStaleImTokenFetchesNewOne() throws Exception {
        loggedInAs("13800000002", signUp("13800000002", "小明"));
        ShareUtil.saveStringData(app, "IM_TOKEN", "expired");

        launch(MainActivity.class);

        String me = String.valueOf(idOf("13800000002"));
        assertEquals(me, imUser());
        assertEquals(me, IMServer.userOf(ShareUtil.getStringData(app, "IM_TOKEN", "")));
    }

    @Test
    public void backTwiceWithinTwoSecondsMovesTaskBack() {
        MainActivity main = launch(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
