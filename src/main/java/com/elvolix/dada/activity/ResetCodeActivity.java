/*
 * Handles the second step of a password reset. It takes the four-character code sent by SMS and
 * posts it to the reset endpoint, together with the phone number and new password that arrive in
 * the launching intent's "mobile" and "password" extras. initData starts a 60-second
 * CountDownTimer that drives the countdown label; when the timer ends, the label gives way to the
 * get-code button, and onDestroy cancels the timer. The next button turns fully white only while
 * the field holds exactly four characters, and onClick checks the trimmed length again before
 * sending. A reply with error_code 0 stores the returned token and opens MainActivity.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.LoginInputPhone;
import com.elvolix.dada.http.LoginWithRP;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class ResetCodeActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = "ResetCodeActivity";
    private ImageButton ib_back;
    private TextView txt_title;
    private EditText et_input_code;
    private Button bt_next;
    private Button bt_get_code,bt_count;
    private Intent intent;
    private String mobile;
    private String password;
    /**
     * Created and started in initData and cancelled in onDestroy, so its callbacks stop touching
     * bt_count and bt_get_code once the activity is destroyed.
     */
    private MyCount mc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_code);
        // initView must run first, because initData sets text, listeners and hints on the views
        // that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent i=getIntent();
        mobile=i.getStringExtra("mobile");
        password=i.getStringExtra("password");
        // 60000 ms in steps of 1000 ms gives about sixty ticks before onFinish swaps the countdown
        // label for bt_get_code.
        mc = new ResetCodeActivity.MyCount(60000, 1000);
        mc.start();
        txt_title.setText(R.string.reset_password);
        ib_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_get_code.setOnClickListener(this);
        // Rebuilds the hint with a 16 dp AbsoluteSizeSpan over its whole length, so the hint is
        // drawn at that size whatever text size the field uses.
        CharSequence hint = et_input_code.getHint();
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_input_code.setHint(new SpannedString(ss));
        et_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the colour changes here and the button stays clickable at any length, so
                // onClick repeats the check. This length is untrimmed, while onClick trims the
                // text.
                if (s.length() != 4){
                    bt_next.setTextColor(getResources().getColor(R.color.white_half));
                }else {
                    bt_next.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        txt_title=(TextView) findViewById(R.id.txt_title);
        et_input_code= (EditText) findViewById(R.id.et_reset_code);
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        bt_next=(Button) findViewById(R.id.bt_next);
        bt_get_code=(Button)findViewById(R.id.bt_get_code);
        bt_count=(Button) findViewById(R.id.bt_reset_count);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_next:
                // The trimmed code must be exactly 4 characters: " 1234 " trims to "1234" and is
                // sent, while "123" only shows code_error and makes no request.
                if (et_input_code.getText().toString().trim().length()!=4){
                    Toast.makeText(getApplication(),R.string.code_error,Toast.LENGTH_SHORT).show();
                }else {
                    // The body is the JSON of LoginWithRP, built from the intent extras and the
                    // trimmed code, and is sent as application/json; the callback below handles
                    // the reply.
                    OkHttpUtils.postString()
                            .url("https://backend.example/v1/reset_password/")
                            .content(new Gson().toJson(new LoginWithRP(mobile,password,et_input_code.getText().toString().trim())))
                            .mediaType(MediaType.parse("application/json")).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.i(TAG, "Exception" + e.getMessage());
                                    Log.i(TAG, "https://backend.example/v1/reset_password/");
                                    Log.i(TAG, new Gson().toJson(new LoginInputPhone(et_input_code.getText().toString().trim())));
                                    // A failed request only shows the generic error toast; the
                                    // user stays on this screen and can press next again.
                                    Toast.makeText(getApplication(),R.string.err,Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The token is read from every reply but used only when
                                    // error_code is "0".
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    String token = JsonUtil.getFieldValue(response, "token");
                                    // Only error_code 0 saves the token (with the "JWT " prefix the
                                    // other sign-in screens use) and opens MainActivity, and this
                                    // activity is not finished here.
                                    if ("0".equals(error_code)) {
                                        ShareUtil.saveStringData(getApplication(), "TOKEN", "JWT " + token);
                                        intent = new Intent(ResetCodeActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                }
                break;
            case R.id.bt_get_code:
                // Only dims the button's text colour; no request is made from this branch.
                bt_get_code.setTextColor(getResources().getColor(R.color.white_10));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart and onResume here pair with onPageEnd and onPause in
        // onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mc.cancel();
    }
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is hidden and the get-code button takes its
            // place.
            bt_count.setVisibility(View.GONE);
            bt_get_code.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 42700 ms left shows 42.
            bt_count.setText(millisUntilFinished / 1000 + "秒后可重新获取动态密码");
        }
    }
}
