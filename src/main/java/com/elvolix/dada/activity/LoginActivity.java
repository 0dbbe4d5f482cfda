/*
 * Offers two ways to sign in: by phone, which starts PhoneLoginActivity, and by WeChat, which
 * sends an auth request through an IWXAPI handle. initData builds and registers that handle before
 * initEvent attaches the click listeners, so api is already set whenever the WeChat button can be
 * pressed. This activity does nothing with the WeChat answer itself.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.common.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

/**
 * Sign-in choice shown to signed-out users. Phone sign-in opens PhoneLoginActivity; WeChat sign-in
 * sends an auth request whose answer arrives in wxapi.WXEntryActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    private ImageButton bt_edit_back;
    private Button bt_login_wechat;
    private Button bt_login_phone;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        bt_login_wechat = (Button) findViewById(R.id.bt_login_wechat);
        bt_login_phone = (Button) findViewById(R.id.bt_login_phone);
    }

    private void initData() {
        // The third argument, false, turns off the SDK's signature check. The app id from
        // Constants is registered before any request can be sent.
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
        api.registerApp(Constants.WEIXIN_APP_ID);
    }

    private void initEvent() {
        bt_edit_back.setOnClickListener(this);
        bt_login_wechat.setOnClickListener(this);
        bt_login_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login_phone:
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                // The phone screen opens on top of this one, and this activity stays in the back
                // stack.
                startActivity(intent);
                break;
            case R.id.bt_login_wechat:
                // The answer (code or refusal) comes back to WXEntryActivity, which finishes the
                // sign-in there.
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for access to the user's profile and not only their openid.
                req.scope = "snsapi_userinfo";
                // WeChat returns state unchanged with its answer, so the receiving side can check
                // that it matches "dada_login".
                req.state = "dada_login";
                api.sendReq(req);
                break;
            case R.id.bt_edit_back:
                finish();
                break;
            default:
                break;
        }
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
}
