/*
 * Phone-number entry screen that starts an SMS-code login or reset, or hands off to password
 * login. The send-code link is shown only while the field holds text, and it asks for confirmation
 * only when the trimmed input is exactly 11 characters. Confirming posts the number to the
 * send-code endpoint, and only error_code "0" opens CodeActivity with the phone and the is_reset
 * flag.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.LoginInputPhone;
import com.elvolix.dada.ui.dialog.AlertDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PhoneLoginActivity";
    ImageButton ib_back;
    ImageButton bt_next;
    EditText et_phone_number;
    TextView tv_phone_send_code;
    TextView tv_phone_use_password;
    private Intent intent;
    /**
     * Read from the starting intent, false if absent, and only passed on to CodeActivity.
     */
    private boolean is_reset = false;
    TextView txt_title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        Intent data = getIntent();
        if (data!=null) {
           is_reset =  data.getBooleanExtra("is_reset",false);
        }
        initView();
        initData();
    }

    private void initData() {
        ib_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_phone_send_code.setOnClickListener(this);
        tv_phone_use_password.setOnClickListener(this);
        // Uses INVISIBLE rather than GONE, so the link keeps its space in the layout while the
        // field is empty.
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    tv_phone_send_code.setVisibility(View.VISIBLE);
                }else{
                    tv_phone_send_code.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        bt_next = (ImageButton) findViewById(R.id.bt_next);
        tv_phone_send_code = (TextView) findViewById(R.id.tv_phone_send_code);
        tv_phone_use_password = (TextView) findViewById(R.id.tv_phone_use_password);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            // Opens MainActivity directly, without sending any request or checking the number.
            case R.id.bt_next:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_phone_send_code:
                // Only a trimmed length of 11 opens the dialog. A 10-character entry, or one with
                // an extra space inside it, shows check_phone instead.
                if (et_phone_number.getText().toString().trim().length()==11) {
                    new AlertDialog(this).builder()
                            .setTitle("确认手机号码")
                            .setMsg("我们将发送验证码短信到这个号码：" + "\n" + et_phone_number.getText().toString().trim())
                            .setPositiveButton("好", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Read when the dialog is confirmed, so later edits to the
                                    // field do not change the number sent or the one passed to
                                    // CodeActivity.
                                    final String phone = et_phone_number.getText().toString().trim();
                                    // This request carries no Authorization header, and its body
                                    // is the JSON form of LoginInputPhone.
                                    OkHttpUtils.postString().url("https://api.example/v1/send_v_code/")
                                            .content(new Gson().toJson(new LoginInputPhone(phone)))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build()
                                            .execute(new StringCallback() {

                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    Log.i(TAG, "Exception" + e.getMessage());
                                                    Log.i(TAG, "https://api.example/v1/send_v_code/");
                                                    Log.i(TAG,new Gson().toJson(new LoginInputPhone(et_phone_number.getText().toString().trim())));
                                                    Toast.makeText(getApplication(), R.string.err, Toast.LENGTH_SHORT).show();
                                                }
                                                @Override
                                                public void onResponse(String response, int id) {
                                                    // Only error_code 0 opens the code screen; any other
                                                    // or missing value shows the error message.
                                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                    if("0".equals(error_code)){
                                                        Intent intent = new Intent(PhoneLoginActivity.this, CodeActivity.class);
                                                        // The number the code was sent to, captured when the
                                                        // dialog was confirmed.
                                                        intent.putExtra("phone",phone);
                                                        intent.putExtra("is_reset",is_reset);
                                                        Log.i(TAG,response);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(getApplication(), R.string.err, Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } else {
                    Toast.makeText(getApplication(), R.string.check_phone, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_phone_use_password:
                // The trimmed text is passed on as "mobile" without the 11-character check, so it
                // may be empty.
                intent = new Intent(this, InputPasswordActivity.class);
                intent.putExtra("mobile",et_phone_number.getText().toString().trim());
                startActivity(intent);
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
