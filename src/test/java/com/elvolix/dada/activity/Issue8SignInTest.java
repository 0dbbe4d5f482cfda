package com.elvolix.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Issue8SignInTest extends JobTestSupport {

    private static final String MOBILE = "13900000001";

    /** App start → login bar → LoginActivity. */
    private LoginActivity openLogin() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_login);
        return next(main, LoginActivity.class);
    }

    private PhoneLoginActivity openPhoneLogin() {
        LoginActivity login = openLogin();
        click(login, R.id.bt_login_phone);
        return next(login, PhoneLoginActivity.class);
    }

    /** Types the number, confirms it with "好" and lands on the code screen. */
    private CodeActivity sendCode(PhoneLoginActivity phone, String mobile) {
        type(phone, R.id.et_phone_number, mobile);
        click(phone, R.id.tv_phone_send_code);
        dialogButton("好");
        return next(phone, CodeActivity.class);
    }

    private void enterCode(CodeActivity code, String text) {
        type(code, R.id.et_input_code, text);
        click(code, R.id.tv_get_code_confirm_code);
    }

    private void enterPassword(Activity screen, String password) {
        type(screen, R.id.et_input_password, password);
        click(screen, R.id.tv_phone_password_confirm);
    }

    private JsonObject login(String mobile, String password) throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("mobile", mobile);
        body.put("password", password);
        return call("login/", body, null);
    }

    /** The main screen shows the footer, the saved token works on the backend, the IM is connected. */
    private JsonObject assertLoggedIn(MainActivity main, String mobile) throws Exception {
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_footer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_main_login).getVisibility());
        int id = idOf(mobile);
        assertEquals(id, ShareUtil.getIntData(app, "USER_ID", 0));
        String token = ShareUtil.getStringData(app, "TOKEN", "");
        assertTrue(token, token.startsWith("JWT "));
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("n_user_id", id);
        JsonObject profile = call("user/" + id, body, token.substring(4));
        assertEquals(profile.toString(), 0, profile.get("error_code").getAsInt());
        assertEquals(String.valueOf(id), Issue8StartTest.imUser());
        return profile.getAsJsonObject("user");
    }

    @Test
    public void signUpByPhone() throws Exception {
        CodeActivity code = sendCode(openPhoneLogin(), MOBILE);
        enterCode(code, backend.lastCode(MOBILE));
        InputUserInfoActivity info = next(code, InputUserInfoActivity.class);
        type(info, R.id.et_userinfo_nickname, "小红");
        type(info, R.id.et_userinfo_password, "secret9");
        click(info, R.id.rl_userinfo_choice_sex);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_user_report));
        assertEquals("女", text(info, R.id.tv_userinfo_sex));
        picture("avatar.png", Color.RED);
        click(info, R.id.rl_userinfo);
        pickPhoto(info, "avatar.png");
        click(info, R.id.bt_userinfo_enter_hola);

        JsonObject user = assertLoggedIn(next(info, MainActivity.class), MOBILE);
        assertEquals("小红", user.get("nickname").getAsString());
        assertEquals(2, user.get("gender").getAsInt());
        assertTrue(user.get("avatar").getAsString().startsWith(backend.url() + "/files/"));
        assertEquals("0.0", ShareUtil.getStringData(app, "BALANCE", ""));
        assertEquals(0, login(MOBILE, "secret9").get("error_code").getAsInt());
    }

    @Test
    public void signUpChecksEachInput() throws Exception {
        PhoneLoginActivity phone = openPhoneLogin();
        type(phone, R.id.et_phone_number, "1390000000");
        click(phone, R.id.tv_phone_send_code);
        assertEquals(app.getString(R.string.check_phone), toast());
        assertNull(ShadowDialog.getLatestDialog());

        CodeActivity code = sendCode(phone, MOBILE);
        enterCode(code, "123");
        assertEquals(app.getString(R.string.code_error), toast());
        String wrong = backend.lastCode(MOBILE).equals("0000") ? "1111" : "0000";
        enterCode(code, wrong);
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(code).getNextStartedActivity());

        InputUserInfoActivity info = launch(InputUserInfoActivity.class, new Intent(app, InputUserInfoActivity.class)
                .putExtra("mobile", MOBILE).putExtra("v_code", backend.lastCode(MOBILE)));
        click(info, R.id.bt_userinfo_enter_hola);
        assertEquals("请输入昵称", toast());
        type(info, R.id.et_userinfo_nickname, "小红");
        click(info, R.id.bt_userinfo_enter_hola);
        assertEquals("请输入密码", toast());
        type(info, R.id.et_userinfo_password, " abc12 ");
        click(info, R.id.bt_userinfo_enter_hola);
        assertEquals("密码不得少于六位", toast());
        type(info, R.id.et_userinfo_password, "abc123");
        click(info, R.id.bt_userinfo_enter_hola);
        assertEquals("请选择头像", toast());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void logInByPhoneAndCode() throws Exception {
        signUp(MOBILE, "小明");
        CodeActivity code = sendCode(openPhoneLogin(), MOBILE);
        enterCode(code, backend.lastCode(MOBILE));

        assertEquals("小明", assertLoggedIn(next(code, MainActivity.class), MOBILE).get("nickname").getAsString());
    }

    @Test
    public void logInByPhoneAndPassword() throws Exception {
        signUp(MOBILE, "小明");
        PhoneLoginActivity phone = openPhoneLogin();
        type(phone, R.id.et_phone_number, MOBILE);
        click(phone, R.id.tv_phone_use_password);
        InputPasswordActivity password = next(phone, InputPasswordActivity.class);
        enterPassword(password, "secret1");
        InputPasswordLoginActivity login = next(password, InputPasswordLoginActivity.class);

        enterPassword(login, "wrong11");
        assertEquals(app.getString(R.string.login_password_err), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        enterPassword(login, "secret1");
        assertLoggedIn(next(login, MainActivity.class), MOBILE);
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        signUp(MOBILE, "小明");
        PhoneLoginActivity phone = openPhoneLogin();
        type(phone, R.id.et_phone_number, MOBILE);
        click(phone, R.id.tv_phone_use_password);
        InputPasswordActivity password = next(phone, InputPasswordActivity.class);
        click(password, R.id.tv_forget_password);
        CodeActivity code = sendCode(next(password, PhoneLoginActivity.class), MOBILE);
        enterCode(code, backend.lastCode(MOBILE));
        InputPasswordLoginActivity reset = next(code, InputPasswordLoginActivity.class);
        enterPassword(reset, "newpass1");

        assertLoggedIn(next(reset, MainActivity.class), MOBILE);
        assertEquals(1, login(MOBILE, "secret1").get("error_code").getAsInt());
        assertEquals(0, login(MOBILE, "newpass1").get("error_code").getAsInt());
    }

    @Test
    public void weChatDeniedSavesNothingAndCloses() {
        LoginActivity login = openLogin();
        click(login, R.id.bt_login_wechat);
        WXEntryActivity entry = next(login, WXEntryActivity.class);

        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals("", ShareUtil.getStringData(app, "TOKEN", ""));
        assertEquals(0, ShareUtil.getIntData(app, "USER_ID", 0));
    }
}
