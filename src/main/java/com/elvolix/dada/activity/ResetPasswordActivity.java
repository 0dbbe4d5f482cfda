/*
 * Handles the first step of a password reset: it collects a phone number and a new password,
 * checks them, asks the user to confirm the number, then posts it to the send-code endpoint. Two
 * TextWatchers give live feedback: a phone of 11 or more characters moves focus to the password
 * field, and the password's length sets the next button's colour. onClick checks empty fields,
 * then phone length, then password length, and each failure shows its own toast. ResetCodeActivity
 * starts only after the confirmation dialog's positive button is pressed and the reply carries
 * error_code 0; the phone and password go along as "mobile" and "password" extras.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.elvolix.dada.ui.dialog.AlertDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG="ResetPasswordActivity";
    private TextView txt_title;
    private EditText et_reset_phone,et_new_password;
    private Button bt_next;
    private ImageButton ib_back;
    /**
     * Set only inside the send-code reply handler, just before ResetCodeActivity is started.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        initData();
    }

    private void initData()
    {
        txt_title.setText(R.string.reset_password);
        ib_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Both hints get a 16 dp size span over their full text; only the password hint is checked
        // for null before this is done.
        CharSequence hint = et_reset_phone.getHint();
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_reset_phone.setHint(new SpannedString(ss));

        CharSequence hint_password = et_new_password.getHint();
        if (hint_password != null) {
            SpannableString ss_password = new SpannableString(hint_password);
            AbsoluteSizeSpan ass_password = new AbsoluteSizeSpan(16, true);
            ss_password.setSpan(ass_password, 0, ss_password.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            et_new_password.setHint(new SpannedString(ss_password));
        }

        et_reset_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Under 11 characters the next button is dimmed. At 11 or more, only the focus
                // moves and the colour is left as it is, so the white colour can only come from
                // the password watcher.
                if (s.length()<11){
                    bt_next.setTextColor(getResources().getColor(R.color.white_half));
                  }else {
                    // A complete phone number moves the focus to the password field
                    et_new_password.setFocusable(true);
                    et_new_password.setFocusableInTouchMode(true);
                    et_new_password.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_new_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six is the same minimum that onClick enforces, so a white button means the
                // password is long enough to pass that check; the phone is still checked
                // separately on click.
                if (s.length()<6){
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
        et_reset_phone= (EditText) findViewById(R.id.et_reset_phone);
        et_new_password= (EditText) findViewById(R.id.et_new_password);
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        bt_next=(Button) findViewById(R.id.bt_next);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.bt_next:
                // The checks run from general to specific and stop at the first failure: both
                // trimmed fields non-empty, phone exactly 11 characters, password at least 6. For
                // example, a 10-digit phone with a 4-character password shows only check_phone.
                if (et_reset_phone.getText().toString().trim().length()==0||et_new_password.getText().toString().trim().length()==0)
                {
                    Toast.makeText(getApplication(),R.string.null_error,Toast.LENGTH_SHORT).show();
                }else {
                    if (et_reset_phone.getText().toString().trim().length()!=11)
                    {
                        Toast.makeText(getApplication(),R.string.check_phone,Toast.LENGTH_SHORT).show();
                    }else {
                        if (et_new_password.getText().toString().trim().length()<6)
                        {
                            Toast.makeText(getApplication(),R.string.password_short,Toast.LENGTH_SHORT).show();
                        }
                        else
                            {
                            // The dialog shows the trimmed number the code will go to; nothing is
                            // sent until its positive button is pressed.
                            final AlertDialog alertDialog = new AlertDialog(this).builder();
                            alertDialog.setTitle("确认手机号码")
                                    .setMsg("我们将发送验证码短信到这个号码：\n" + et_reset_phone.getText().toString().trim())
                                    .setPositiveButton("好", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Read once when the button is pressed and captured as
                                            // final, so the inner callback can use it and later
                                            // edits to the field cannot change the number tied to
                                            // this request.
                                            final String phone = et_reset_phone.getText().toString().trim();
                                            OkHttpUtils.postString()
                                                    .url("https://backend.example/v1/send_v_code/")
                                                    .content(new Gson().toJson(new LoginInputPhone(phone)))
                                                    .mediaType(MediaType.parse("application/json")).build()
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onError(Call call, Exception e, int id) {
                                                            // On failure, the message, the endpoint URL and the
                                                            // request body are logged, then the generic error
                                                            // toast is shown; the screen does not change.
                                                            Log.i(TAG,"Exception"+e.getMessage());
                                                            Log.i(TAG,"https://backend.example/v1/send_v_code/");
                                                            Log.i(TAG,new Gson().toJson(new LoginInputPhone(et_reset_phone.getText().toString().trim())));
                                                            Toast.makeText(getApplication(),R.string.err,Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onResponse(String response, int id) {
                                                            String error_code=JsonUtil.getFieldValue(response,"error_code");
                                                            // Only error_code 0 opens the code screen. The phone
                                                            // is the one the code was sent to; the password is
                                                            // read from its field again at this moment.
                                                            if ("0".equals(error_code)){
                                                                intent=new Intent(ResetPasswordActivity.this,ResetCodeActivity.class);
                                                                intent.putExtra("mobile",phone);
                                                                intent.putExtra("password",et_new_password.getText().toString().trim());
                                                                startActivity(intent);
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

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart and onResume pair with onPageEnd and onPause under the
        // same TAG.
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
