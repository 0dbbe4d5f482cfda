/*
 * Robolectric test that edits the nickname, avatar and gender from the user tab's edit screen and
 * checks each change both on screen and on the backend user record. profile reads that record with
 * the user's token, and done submits a nickname the way the keyboard does. MainActivity is built
 * through a controller so it can be paused and resumed at the end, which is when it shows the new
 * nickname.
 */
package com.elvolix.dada.activity;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Issue11EditProfileTest extends JobTestSupport {

    private static final String ME = "13800000031";

    /**
     * Reads the backend's record for ME with the given token; the tests check its nickname, avatar
     * and gender fields.
     */
    private JsonObject profile(String token) throws Exception {
        return call("user/" + idOf(ME), new HashMap<String, Object>(), token).getAsJsonObject("user");
    }

    /**
     * Submits the nickname through the keyboard's done action rather than a button, then settles
     * so the request finishes before the toast is read.
     */
    private void done(EditActivity edit, String nickname) {
        EditText field = (EditText) edit.findViewById(R.id.et_edit_nickname);
        field.setText(nickname);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    @Test
    public void editNicknameAvatarAndGender() throws Exception {
        String token = signUp(ME, "小明");
        loggedInAs(ME, token);
        picture("avatar.png", Color.RED);
        // Kept as a controller so the test can later pause and resume MainActivity to make it show
        // the edited nickname.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        click(main, R.id.rl_main_user);
        click(main, R.id.bt_right_edit);
        EditActivity edit = next(main, EditActivity.class);
        assertEquals("小明", text(edit, R.id.et_edit_nickname));
        // The username shown is "dd" followed by 10000 plus the backend id, so id 31 would show
        // dd10031.
        assertEquals("dd" + (10000 + idOf(ME)), text(edit, R.id.tv_edit_username));
        assertEquals("女", text(edit, R.id.tv_edit_gender));

        // A nickname of only spaces is rejected with a toast and not sent.
        done(edit, "  ");
        assertEquals("请输入昵称", toast());
        done(edit, "大明");
        assertEquals("修改成功", toast());
        assertEquals("大明", profile(token).get("nickname").getAsString());

        click(edit, R.id.rl_edit_userinfo);
        pickPhoto(edit, "avatar.png");
        assertEquals("修改头像成功", toast());
        String avatar = profile(token).get("avatar").getAsString();
        // The new avatar must be a file on the backend, not the default none.jpg URL.
        assertTrue(avatar, avatar.startsWith(backend.url() + "/files/"));
        assertNotEquals(backend.url() + "/files/none.jpg", avatar);

        click(edit, R.id.rl_edit_sex);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Tapping this popup row closes the popup, shows 男 and stores gender 1 on the backend.
        click(popup.getContentView().findViewById(R.id.rl_user_shield));
        assertEquals(false, popup.isShowing());
        assertEquals("男", text(edit, R.id.tv_edit_gender));
        assertEquals(1, profile(token).get("gender").getAsInt());

        click(edit, R.id.bt_edit_back);
        controller.pause().resume();
        settle();
        assertEquals("大明", text(main, R.id.tv_user_nickname));
    }
}
