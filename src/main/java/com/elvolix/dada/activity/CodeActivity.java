/*
 * Screen where the user types the verification code sent to a phone number handed over in the
 * launching Intent, with a 60-second countdown that controls when another code may be requested. A
 * confirm control appears only while the input has text. Tapping it checks for a 4-character code,
 * then either forwards the code to a password screen in reset mode, or chains two JSON POSTs
 * through OkHttpUtils: one to verify the code and then one to check registration. An unregistered
 * result leads to profile entry. A registered result stores id, token and balance, connects
 * through RongUtils, then opens MainActivity. The fields phone, is_reset, count and intent are
 * shared across the click handler and the nested callbacks.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.IsRegister;
import com.elvolix.dada.http.LoginInputPhone;
import com.elvolix.dada.http.LoginWithPC;
import com.elvolix.dada.model.Register;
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

public class CodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CodeActivity";
    private TextView txt_title;
    private EditText et_input_code;
    private ImageButton ib_back;
    private ImageButton bt_next;
    private Button bt_get_code;
    private TextView bt_use_password_login;

    /**
     * Confirm control for the entered code; the TextWatcher in initData shows it only while the
     * input is non-empty.
     */
    private TextView tv_get_code_confirm_code;
    /**
     * Reused by every navigation branch, including the network callbacks; each branch assigns a
     * fresh Intent before calling startActivity.
     */
    private Intent intent;
    /**
     * Taken from the "phone" extra and sent in every request body and as the "mobile" extra; it
     * stays null if the launching Intent lacks that extra.
     */
    private String phone;

    /**
     * Shows the remaining seconds; MyCount.onFinish and the bt_get_code click swap its visibility
     * with bt_get_code.
     */
    private Button bt_count;
    private MyCount count;

    /**
     * Chooses the reset branch in onClick, where the code is forwarded without being verified on
     * this screen.
     */
    private boolean is_reset=false;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        Intent data = getIntent();
        if (data != null) {
            phone = data.getStringExtra("phone");
            // Defaults to false when the extra is absent, so the normal verify-and-login path is
            // taken.
            is_reset=data.getBooleanExtra("is_reset",false);
        }
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // initView must run first because initData attaches listeners to the views that initView
        // looks up; reversing the calls would dereference null fields.
        initView();
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // 60000 ms total with 1000 ms ticks, so the label counts down from about 59 to 0. It
        // starts as soon as the screen opens, although this screen sends no request at that point;
        // a new code is sent only through bt_get_code.
        count = new MyCount(60000, 1000);
        count.start();
        ib_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
        bt_use_password_login.setOnClickListener(this);
        tv_get_code_confirm_code.setOnClickListener(this);

        et_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, even a space, shows the confirm control; the trimmed length is
                // checked only when it is tapped.
                if(s.length()>0){
                    tv_get_code_confirm_code.setVisibility(View.VISIBLE);
                }else{
                    tv_get_code_confirm_code.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        bt_next = (ImageButton) findViewById(R.id.bt_next);
        bt_get_code = (Button) findViewById(R.id.bt_get_code);
        bt_use_password_login = (TextView) findViewById(R.id.bt_use_password_login);
        tv_get_code_confirm_code = (TextView) findViewById(R.id.tv_get_code_confirm_code);
        bt_count = (Button) findViewById(R.id.bt_count);
    }


    /**
     * Inner, non-static class so its callbacks can reach the activity's bt_count and bt_get_code
     * fields.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is hidden and the request button shown again.
            bt_count.setVisibility(View.GONE);
            bt_get_code.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is the remaining milliseconds, and the integer division floors
            // it, e.g. 59400 ms shows "59".
            bt_count.setText(millisUntilFinished / 1000 + "秒后可重新获取动态密码");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;

            // Opens MainActivity directly without checking any code.
            case R.id.bt_next:
                intent = new Intent(CodeActivity.this, MainActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_get_code_confirm_code:

                // The trimmed input must be exactly 4 characters, and digits are not checked: "
                // 1234 " passes as "1234", "123" shows code_error, and "abcd" is accepted.
                if (et_input_code.getText().toString().trim().length() != 4) {
                    Toast.makeText(getApplication(), R.string.code_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Reset mode skips the verification request and passes mobile, v_code and
                    // is_reset to the next screen.
                    if (is_reset) {
                        intent = new Intent(CodeActivity.this, InputPasswordLoginActivity.class);
                        intent.putExtra("mobile", phone);
                        intent.putExtra("v_code", et_input_code.getText().toString().trim());
                        intent.putExtra("is_reset",is_reset);
                        startActivity(intent);
                    } else {
                        // Shown before the first request; each terminal branch below dismisses it,
                        // on success just before navigating.
                        LoadDialog.show(mContext);
                        // First request: the phone and trimmed code are serialized with Gson as
                        // the JSON body.
                        OkHttpUtils.postString()
                                .url("https://api.app.example/v1/check_v_code/")
                                .content(new Gson().toJson(new LoginWithPC(phone, et_input_code.getText().toString().trim())))
                                .mediaType(MediaType.parse("application/json"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.i(TAG, "Exception" + e.getMessage());
                                        Log.i(TAG, "onError");

                                        LoadDialog.dismiss(mContext);
                                        ToastUtil.show(mContext, R.string.err);

                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        // Compared with the literal first, so a null field value,
                                        // if one comes back, falls through to the generic error
                                        // branch. "0" means verified, "2" means a wrong code, and
                                        // anything else gets R.string.err.
                                        String code = JsonUtil.getFieldValue(response, "error_code");
                                        Log.i(TAG, response);
                                        if ("0".equals(code)) {

                                            // Issued only after the code is verified; it posts
                                            // just the phone number to learn whether an account
                                            // exists.
                                            OkHttpUtils.postString().url("https://api.app.example/v1/user/is_register")
                                                    .content(new Gson().toJson(new IsRegister(phone)))
                                                    .mediaType(MediaType.parse("application/json"))
                                                    .build()
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onError(Call call, Exception e, int id) {
                                                            Log.i(TAG, "Exception" + e.getMessage());
                                                            LoadDialog.dismiss(mContext);
                                                            ToastUtil.show(mContext, R.string.err);
                                                        }

                                                        @Override
                                                        public void onResponse(String response, int id) {
                                                            String code = JsonUtil.getFieldValue(response, "error_code");
                                                            // Unlike the outer check, this parses error_code as
                                                            // an int, so "00" would also count as success here.
                                                            if (Integer.parseInt(code) == 0) {
                                                                String status = JsonUtil.getFieldValue(response, "status");
                                                                // Status "0" leads to InputUserInfoActivity with the
                                                                // phone and verified code. Any other status is
                                                                // treated as an existing account whose user data and
                                                                // token are parsed from the same response.
                                                                if (status.equals("0")) {
                                                                    LoadDialog.dismiss(mContext);
                                                                    intent = new Intent(CodeActivity.this, InputUserInfoActivity.class);
                                                                    intent.putExtra("mobile", phone);
                                                                    intent.putExtra("v_code", et_input_code.getText().toString().trim());
                                                                    startActivity(intent);
                                                                } else {
                                                                    Register register = JsonUtil.parseJsonToBean(response, Register.class);
                                                                    //存入userid，token,balance
                                                                    ShareUtil.saveIntData(getApplication(), "USER_ID", register.user.id);
                                                                    // The token is stored with a "JWT " prefix, e.g.
                                                                    // server token "abc" is saved as "JWT abc".
                                                                    ShareUtil.saveStringData(getApplication(), "TOKEN", "JWT " + register.token);
                                                                    // The balance is stored as text through string
                                                                    // concatenation.
                                                                    ShareUtil.saveStringData(getApplication(), "BALANCE", register.user.balance + "");

                                                                    // User id and token are read back from ShareUtil
                                                                    // rather than from register, so the connect call
                                                                    // gets the prefixed token; the 0 and "" defaults
                                                                    // apply only if nothing was stored. Dialog dismissal
                                                                    // and navigation wait for the RongUtils callback.
                                                                    RongUtils.rongConnect(getApplication(), ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "", ShareUtil.getStringData(getApplication(), "TOKEN", ""), new RongUtils.Callback() {
                                                                        @Override
                                                                        public void oncallback() {
                                                                            LoadDialog.dismiss(mContext);
                                                                            intent = new Intent(CodeActivity.this, MainActivity.class);
                                                                            startActivity(intent);
                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                // A non-zero error_code from the registration check
                                                                // ends the flow with a generic error.
                                                                LoadDialog.dismiss(mContext);
                                                                ToastUtil.show(mContext, R.string.err);
                                                            }
                                                        }
                                                    });
                                        } else if ("2".equals(code)) {
                                            // Wrong code: the dialog closes and the input stays,
                                            // so the user can edit it and confirm again.
                                            ToastUtil.show(getApplication(), "验证码错误");
                                            LoadDialog.dismiss(mContext);
                                        } else {
                                            ToastUtil.show(mContext, R.string.err);
                                            LoadDialog.dismiss(mContext);
                                        }
                                    }
                                });
                    }
                }
                break;

            case R.id.bt_use_password_login:
                // Switches to password login for the same phone, passed as "mobile".
                intent = new Intent(CodeActivity.this, InputPasswordActivity.class);
                intent.putExtra("mobile", phone);
                startActivity(intent);
                break;

            case R.id.bt_get_code:
                // The buttons swap and the countdown restarts before the request is sent, so
                // another request stays blocked for 60 seconds whatever the outcome; failures only
                // show a toast.
                bt_get_code.setVisibility(View.GONE);
                bt_count.setVisibility(View.VISIBLE);
                count.start();
                OkHttpUtils.postString()
                        .url("https://api.app.example/v1/send_v_code/")
                        .content(new Gson().toJson(new LoginInputPhone(phone)))
                        .mediaType(MediaType.parse("application/json"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.i(TAG, "Exception" + e.getMessage());
                                ToastUtil.show(mContext, R.string.err);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                String code = JsonUtil.getFieldValue(response, "error_code");
                                // Only error_code "0" confirms the code was sent; any other value
                                // or a missing field shows R.string.err.
                                if ("0".equals(code)) {
                                    ToastUtil.show(mContext, "验证码已发送");
                                } else {
                                    ToastUtil.show(mContext, R.string.err);
                                }
                            }
                        });
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops pending ticks so MyCount no longer updates bt_count after the activity is gone.
        count.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts MobclickAgent page tracking under the "CodeActivity" name; onPause ends it with
        // the matching name.
        MobclickAgent.onPageStart("CodeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CodeActivity");
        MobclickAgent.onPause(this);
    }
}
