/*
 * Password entry screen that receives a mobile number from its starting Intent and routes taps to
 * other screens. A confirm link is shown only while the password field holds text, and it forwards
 * the mobile number to InputPasswordLoginActivity. The forget link opens PhoneLoginActivity with
 * is_reset set to true. The next button opens MainActivity, and back closes the screen.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入密码
 */

public class InputPasswordActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG="InputPasswordActivity";
    private ImageButton ib_back;
    private TextView txt_title;
    private EditText et_input_password;
    private ImageButton bt_next;
    private TextView tv_forget_password;
    private TextView tv_phone_password_confirm;
    private String password;
    private String mobile;
    /**
     * Reused for each navigation in onClick and holds only the last Intent started.
     */
    private Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);

        // mobile stays null if there is no starting Intent or it lacks the mobile extra; the
        // confirm link passes it on unchanged.
        Intent i = this.getIntent();
        if (i != null) {
            mobile = i.getStringExtra("mobile");
        }
        // initView runs first because initData attaches listeners to the views it finds.
        initView();
        initData();




    }

    private void initData() {
        txt_title.setText(R.string.enter_password2);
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
                // Shows the confirm link once any character is typed and hides it again when the
                // field empties; INVISIBLE keeps its layout space, so nearby views don't shift.
                if (s.length() > 0) {
                    tv_phone_password_confirm.setVisibility(View.VISIBLE);
                } else {
                    tv_phone_password_confirm.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    private void initView() {
        txt_title= (TextView) findViewById(R.id.txt_title);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        bt_next= (ImageButton) findViewById(R.id.bt_next);
        tv_forget_password= (TextView) findViewById(R.id.tv_forget_password);
        tv_phone_password_confirm= (TextView) findViewById(R.id.tv_phone_password_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget_password:
                // 忘记密码
                intent = new Intent(this,PhoneLoginActivity.class);
                // The is_reset extra is set to true here; it is the only extra this screen passes
                // to PhoneLoginActivity.
                intent.putExtra("is_reset",true);
                startActivity(intent);
                break;
            case R.id.tv_phone_password_confirm:
                intent = new Intent(this,InputPasswordLoginActivity.class);
                // Only the mobile number is forwarded to the next login screen.
                intent.putExtra("mobile",mobile);
                startActivity(intent);
                break;
            case R.id.bt_next:
            // 下一步
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts and ends under the same name in onResume and onPause, which lets
        // MobclickAgent pair the two calls.
        MobclickAgent.onPageStart( "InputPasswordActivity" ); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "InputPasswordActivity"); //统计页面
        MobclickAgent.onPause(this);
    }
}
