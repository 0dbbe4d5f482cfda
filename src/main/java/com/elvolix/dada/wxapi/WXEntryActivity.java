/*
 * Completes a WeChat sign-in: the WeChat SDK hands its auth result to this activity, which trades
 * the returned code for an access token, fetches the user's profile with that token, and posts the
 * profile to the app's sign-up endpoint. Each request starts only inside the previous one's
 * success callback, so the three run strictly in order. On success the returned user id, token and
 * balance are saved, RongUtils.rongConnect is called, and MainActivity opens; a failed request
 * shows a toast and closes the activity.
 */
package com.elvolix.dada.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvolix.dada.R;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.common.Constants;
import com.elvolix.dada.http.HttpUrl;
import com.elvolix.dada.http.OthersLogin;
import com.elvolix.dada.model.LoginUserInfo;
import com.elvolix.dada.model.WXAccessToken;
import com.elvolix.dada.model.WXUserInfo;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.RongUtils;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;
    /**
     * Filled from the token response and then read by the profile request and its error log.
     */
    private String access_token;
    private String openid;
    private String unionid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK object must exist before handleIntent, which parses the launching intent and
        // calls back into onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one that first created
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged; the activity stays open in this case.
        Log.e(TAG, "onReq<------------------------------");
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any result other than ERR_OK, such as the user cancelling or denying, closes the
        // activity without a message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                loginCallback(resp) ;
                break;
            default:
                finish();
                break ;
        }
    }

    private void loginCallback(BaseResp resp){
        final String code ;
        // The cast requires that the response came from a SendAuth login request; the one-time
        // code it carries is what the token request exchanges.
        code = ((SendAuth.Resp) resp).code;
        // The code is appended straight after WEIXIN_GET_TOKEN, so that constant must end where
        // the code parameter's value begins.
        OkHttpUtils.get().tag(this)
                .url(HttpUrl.WEIXIN_GET_TOKEN + code + "&grant_type=authorization_code")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG,e.getMessage());
                ToastUtil.show(getApplication(), R.string.login_err);
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                // The access_token and openid parsed here are both needed by the profile request
                // below.
                WXAccessToken wxAccessToken = JsonUtil.parseJsonToBean(response,WXAccessToken.class);

                //微信请求用户信息
                if(wxAccessToken != null){
                    access_token = wxAccessToken.access_token;
                    unionid = wxAccessToken.unionid;
                    openid = wxAccessToken.openid;

                    //用token去拿用户基本信息
                    OkHttpUtils.get().tag(this)
                            .url(HttpUrl.WEIXIN_GET_USERINFO + access_token + "&openid="+openid+"&lang=zh_CN")
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.i(TAG,"&openid="+openid);
                            Log.i(TAG,e.getMessage());
                            ToastUtil.show(getApplication(), R.string.login_err);
                            finish();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.i(TAG,response);
                            // The sex field is an int and is passed to OthersLogin unchanged as
                            // the gender.
                            WXUserInfo wxUserInfo = JsonUtil.parseJsonToBean(response,WXUserInfo.class);
                            if(wxUserInfo != null){
                                String nickname = wxUserInfo.nickname;
                                String avatar = wxUserInfo.headimgurl;
                                String wx_unionid = wxUserInfo.unionid;
                                int gender = wxUserInfo.sex;
                                //将用户信息提交
                                OkHttpUtils.postString().tag(this)
                                        .url("https://app.example/v1/othersignup/")
                                        .content(new Gson().toJson(new OthersLogin(gender, nickname, avatar, wx_unionid,"")))
                                        .mediaType(MediaType.parse("application/json"))
                                        .build().execute(new StringCallback() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.i(TAG,e.getMessage());
                                        ToastUtil.show(getApplication(), R.string.login_err);
                                        finish();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Log.i(TAG,"https://app.example/v1/othersignup/");
                                        String error_code = JsonUtil.getFieldValue(response,"error_code");
                                        // The error code is compared as a string, and calling
                                        // equals on the literal means a missing field (null)
                                        // counts as failure, not a crash.
                                        if("0".equals(error_code)){
                                            LoginUserInfo loginUserInfo = JsonUtil.parseJsonToBean(response,LoginUserInfo.class);
                                            LoginUserInfo.UserBean user = loginUserInfo.user;
                                            ShareUtil.saveIntData(WXEntryActivity.this.getApplication(),"USER_ID",user.id);
                                            // The stored token gets a "JWT " prefix, so readers of
                                            // TOKEN receive a value ready for an authorization
                                            // header.
                                            ShareUtil.saveStringData(WXEntryActivity.this.getApplication(), "TOKEN", "JWT "+loginUserInfo.token);
                                            // The balance is stored as a string built by
                                            // concatenation, so it is read back with
                                            // getStringData, not getIntData.
                                            ShareUtil.saveStringData(WXEntryActivity.this.getApplication(), "BALANCE", "" + loginUserInfo.user.balance);
                                            // The id and token are read back from storage rather
                                            // than taken from loginUserInfo; the defaults 0 and ""
                                            // apply only if the saves above did not take effect.
                                            RongUtils.rongConnect(WXEntryActivity.this.getApplication(), String.valueOf(ShareUtil.getIntData(WXEntryActivity.this.getApplication(),"USER_ID",0)), ShareUtil.getStringData(WXEntryActivity.this.getApplication(),"TOKEN",""), new RongUtils.Callback() {
                                                @Override
                                                public void oncallback() {
                                                    // MainActivity opens only after rongConnect invokes
                                                    // this callback, and this activity finishes so Back
                                                    // does not return to it.
                                                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                                                    WXEntryActivity.this.startActivity(intent);
                                                    WXEntryActivity.this.finish();
                                                }
                                            });
                                        } else {
                                            ToastUtil.show(getApplication(), R.string.login_err);
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
