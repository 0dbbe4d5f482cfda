/*
 * Handles the password step of the phone login flow. onCreate reads mobile, v_code and is_reset
 * from the launching Intent. The confirm text is shown only while the password field has text. On
 * confirm, is_reset picks between posting JSON to the reset-password endpoint or the login
 * endpoint. A response whose error_code parses to 0 is turned into LoginUserInfo, its token, user
 * id and balance are saved through ShareUtil, and RongUtils.rongConnect runs; its callback
 * dismisses the loading dialog and opens MainActivity. EventBus registration is tied to
 * onCreate/onDestroy and MobclickAgent page tracking to onResume/onPause.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.LoginWithPP;
import com.elvolix.dada.http.LoginWithRP;
import com.elvolix.dada.model.LoginUserInfo;
import com.elvolix.dada.ui.dialog.LoadDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.RongUtils;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** 登录界面
 */
public class InputPasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_input_password;
    private Intent intent;
    private LoadDialog loadDialog;
    /**
     * Stays false when the extra is absent or there is no Intent, so the plain login branch is
     * used by default.
     */
    private boolean is_reset = false;
    private ImageButton ib_back,bt_next;
    /**
     * mobile comes from the Intent; password is captured from the field only when the confirm text
     * is clicked.
     */
    private String mobile,password;
    private TextView tv_forget_password,tv_phone_password_confirm,txt_title;
    /**
     * Sent only in the reset branch; null when the Intent did not carry it.
     */
    private String v_code;
    public static final String TAG = "InputPasswordActivity";

    @Override
    @Subscribe
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password_login);
        // Paired with the unregister in onDestroy, so every created instance is removed from the
        // bus when destroyed.
        EventBus.getDefault().register(this);
        Intent data=getIntent();
        // Without an Intent, the three fields keep their defaults (null, null, false).
        if (data!=null){
        mobile=data.getStringExtra("mobile");
            v_code=data.getStringExtra("v_code");
         is_reset=data.getBooleanExtra("is_reset",false);
        }
        // initView must run first, because initData attaches listeners to the views that initView
        // looks up; the other order would call methods on null fields.
        initView();
        initData();
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_phone_password_confirm.setOnClickListener(this);

        et_input_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check is on untrimmed text, so a field with only spaces still shows
                // the confirm text; the trim at click time then rejects it. INVISIBLE keeps the
                // view's layout space when the field is cleared.
                if (s.length() > 0){
                    tv_phone_password_confirm.setVisibility(View.VISIBLE);
                }else{
                    tv_phone_password_confirm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        et_input_password= (EditText) findViewById(R.id.et_input_password);
        ib_back= (ImageButton)findViewById(R.id.ib_back);
        bt_next= (ImageButton)findViewById(R.id.bt_next);
       tv_forget_password= (TextView)findViewById(R.id.tv_forget_password);
       tv_phone_password_confirm = (TextView)findViewById(R.id.tv_phone_password_confirm);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_forget_password:
                // The reset flow is entered through PhoneLoginActivity with is_reset true; this
                // activity is not finished and stays on the back stack.
                intent = new Intent(this, PhoneLoginActivity.class);
                intent.putExtra("is_reset", true);
                startActivity(intent);
                break;
            case R.id.tv_phone_password_confirm:
                // Trimming means "  abc " is sent as "abc", and "   " becomes empty and only shows
                // the toast.
                password = et_input_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getApplication(), "请输入密码");
                }else{
                    // The dialog shown here is dismissed on every outcome below: network error,
                    // non-zero error_code, or the rongConnect callback.
                    LoadDialog.show(mContext,getResources().getString(R.string.logining));
                if (is_reset) {
                    // Reset branch: the body is LoginWithRP(mobile, password, v_code) serialized
                    // by Gson.
                    OkHttpUtils
                            .postString()
                            .url("https://backend.example/v1/reset_password/")
                            .content(new Gson().toJson(new LoginWithRP(mobile, password, v_code)))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.i(TAG, "Exception" + e.getMessage());
                                    Log.i(TAG, "https://backend.example/v1/reset_password/");
                                    LoadDialog.dismiss(mContext);
                                    ToastUtil.show(getApplication(), R.string.login_err);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // Both fields are read from the raw string before full
                                    // parsing; error_code "0" is the only success value here, and
                                    // any other number shows the generic login_err toast.
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    String token = JsonUtil.getFieldValue(response, "token");
                                    if (Integer.parseInt(error_code) == 0) {
                                        LoginUserInfo loginUserInfo = JsonUtil.parseJsonToBean(response, LoginUserInfo.class);
                                        LoginUserInfo.UserBean user = loginUserInfo.user;
                                        // The token is stored with the "JWT " prefix already
                                        // attached, and that stored string is what gets read back
                                        // below. These saves must come before rongConnect, whose
                                        // user id and token arguments are read from ShareUtil
                                        // rather than from the local variables.
                                        ShareUtil.saveStringData(getApplication(), "TOKEN", "JWT " + token);
                                        ShareUtil.saveIntData(getApplication(),"USER_ID",user.id);
                                        ShareUtil.saveStringData(getApplication(),"BALANCE",user.balance+"");
                                        // The dialog stays up during the connect and is dismissed
                                        // only in the callback.
                                        RongUtils.rongConnect(getApplication(),
                                                String.valueOf(ShareUtil.getIntData(getApplication(), "USER_ID", 0))//userID
                                                , ShareUtil.getStringData(getApplication(), "TOKEN", "")
                                                ,  new RongUtils.Callback() {
                                                    @Override
                                                    public void oncallback() {
                                                        LoadDialog.dismiss(mContext);
                                                        // This activity is not finished, so going back from
                                                        // MainActivity returns here.
                                                        intent = new Intent(InputPasswordLoginActivity.this, MainActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                    } else {
                                        LoadDialog.dismiss(mContext);
                                        ToastUtil.show(getApplication(), R.string.login_err);
                                    }
                                }
                            });
                } else {

                    // Login branch: LoginWithPP carries only mobile and password, with no v_code.
                    OkHttpUtils
                            .postString()
                            .url("https://backend.example/v1/login/")
                            .content(new Gson().toJson(new LoginWithPP(mobile, password)))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    com.elvolix.dada.utils.Log.i(TAG, "Exception" + e.getMessage());
                                    com.elvolix.dada.utils.Log.i(TAG, "https://backend.example/v1/login/");
                                    LoadDialog.dismiss(mContext);
                                    ToastUtil.show(getApplication(), R.string.login_err);

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    String token = JsonUtil.getFieldValue(response, "token");
                                    // Unlike the reset branch, there are three outcomes. 0 is
                                    // success, 1 shows the wrong-password message
                                    // login_password_err, and any other value shows the generic
                                    // err string.
                                    if (Integer.parseInt(error_code) == 0) {
                                        LoginUserInfo loginUserInfo = JsonUtil.parseJsonToBean(response, LoginUserInfo.class);
                                        LoginUserInfo.UserBean user = loginUserInfo.user;
                                        ShareUtil.saveStringData(getApplication(), "TOKEN", "JWT " + token);
                                        ShareUtil.saveIntData(getApplication(),"USER_ID",user.id);
                                        ShareUtil.saveStringData(getApplication(),"BALANCE",user.balance+"");
                                        RongUtils.rongConnect(getApplication(),
                                                String.valueOf(ShareUtil.getIntData(getApplication(), "USER_ID", 0))//userID
                                                ,  ShareUtil.getStringData(getApplication(), "TOKEN", "")
                                                ,  new RongUtils.Callback() {
                                                    @Override
                                                    public void oncallback() {
                                                        LoadDialog.dismiss(mContext);

                                                    intent = new Intent(InputPasswordLoginActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                    } else if (Integer.parseInt(error_code) == 1) {
                                        LoadDialog.dismiss(mContext);
                                        ToastUtil.show(getApplication(), R.string.login_password_err);
                                    } else {
                                        LoadDialog.dismiss(mContext);
                                        ToastUtil.show(getApplication(), R.string.err);
                                    }
                                    // Runs after whichever branch was taken, including success, so
                                    // every login response is logged with the URL.
                                    com.elvolix.dada.utils.Log.i(TAG, response);
                                    com.elvolix.dada.utils.Log.i(TAG, "https://backend.example/v1/login/");
                                }

                            });
                }}
                break;

            case R.id.bt_next:
                // Opens MainActivity directly, with no request and nothing saved to ShareUtil.
                intent = new Intent(InputPasswordLoginActivity.this,MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name reported is TAG, "InputPasswordActivity", not the class name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause( this);
    }
}
