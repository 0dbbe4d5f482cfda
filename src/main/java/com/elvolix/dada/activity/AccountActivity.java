/*
 * Lets the user enter an Alipay account and owner name and save them to the server. onCreate reads
 * any existing account and name from the launching intent, then binds views, prefills the fields
 * and wires listeners, in that order, because initData and initEvent use the views that initView
 * finds. The confirm click checks both fields and posts them as JSON with the stored user id and
 * token. On a zero error_code it shows the saved account and stores it as the activity result
 * under code 110, using the same extra keys it was started with. Screen visits are reported to the
 * analytics agent in onResume and onPause.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolix.dada.R;
import com.elvolix.dada.animation.BaseAnimatorSet;
import com.elvolix.dada.animation.BounceEnter.BounceTopEnter;
import com.elvolix.dada.animation.SlideExit.SlideBottomExit;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.AlipayAccount;
import com.elvolix.dada.ui.dialog.listener.OnBtnClickL;
import com.elvolix.dada.ui.dialog.widget.NormalDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Opened for result by the withdrawal screen, which reads back the "alipay_account" and
 * "alipay_name" extras set here.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AccountActivity.class.getSimpleName();
    private ImageButton bt_edit_back;
    private EditText et_account;
    private EditText et_account_name;
    private ImageView iv_account_note;
    /**
     * Start out as the values passed in, are replaced by the trimmed field text on confirm, and
     * then by the server's echoed values after a successful save.
     */
    private String alipay_account;
    private String alipay_name;
    private TextView txt_title;
    private TextView tv_balance_out_money;
    private RelativeLayout rl_balance_zhifubao;
    private RelativeLayout rl_balance_wechat;
    private ImageButton ib_account_confirm;
    /**
     * Kept in a field so the success toast can be centered before it is shown.
     */
    private Toast toast = null;
    private LinearLayout ll_account;
    private TextView tv_account_note;
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    /**
     * Result code passed to setResult; it matches the request code the withdrawal screen uses,
     * though that screen checks only the request code.
     */
    private final int BALANCE_OUT = 110;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Intent data = getIntent();
        if (data != null){
            alipay_account = data.getStringExtra("alipay_account");
            alipay_name = data.getStringExtra("alipay_name");
        }
        // Enter and exit animations for the help dialog shown from the note icon.
        bas_in = new BounceTopEnter();
        bas_out = new SlideBottomExit();
        initView();
        initData();
        initEvent();
    }

    /**
     * Prefills both fields only when the account and name passed in are both non-empty, so a
     * half-set pair leaves the form blank.
     */
    private void initData() {
        if (alipay_account.length() !=0 && alipay_name.length() !=0){
            et_account.setText(alipay_account);
            et_account_name.setText(alipay_name);
        }

    }

    private void initEvent() {
        iv_account_note.setOnClickListener(this);
        bt_edit_back.setOnClickListener(this);
        ib_account_confirm.setOnClickListener(this);
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm image shows its active look only while both fields have text:
                // account "a@b" with an empty name keeps the inactive image. Each watcher checks
                // its own text as typed and the other field trimmed, so together the two watchers
                // keep the image in step whichever field is edited.
                if (s.length() >0 && et_account_name.getText().toString().trim().length() !=0){
                    ib_account_confirm.setImageResource(R.drawable.balance_out_confir);
                }else {
                    ib_account_confirm.setImageResource(R.drawable.balance_out_confir1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_account_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account watcher, with the roles of the two fields swapped.
                if (s.length() >0 && et_account.getText().toString().trim().length() !=0){
                    ib_account_confirm.setImageResource(R.drawable.balance_out_confir);
                }else {
                    ib_account_confirm.setImageResource(R.drawable.balance_out_confir1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        tv_balance_out_money = (TextView) findViewById(R.id.tv_balance_out_money);
        tv_account_note = (TextView) findViewById(R.id.tv_account_note);
        txt_title.setText(R.string.account_zhifubao);
        ib_account_confirm = (ImageButton) findViewById(R.id.ib_account_confirm);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        et_account = (EditText) findViewById(R.id.et_account);
        et_account_name = (EditText) findViewById(R.id.et_account_name);
        iv_account_note = (ImageView) findViewById(R.id.iv_account_note);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.bt_edit_back:
                finish();
                break;
            // Shows a one-button help dialog about which Alipay account may be bound; its only
            // button just dismisses it.
            case R.id.iv_account_note:

                final NormalDialog dialog = new NormalDialog(this);
                dialog.title("账号绑定说明")
                        .content("为了您的账户安全，只能绑定同一个所有者的支付宝账号。\n获取更多帮助，请联系Hola客服邮箱 help@support.example")
                        .contentTextColor(Color.parseColor("#999999"))
                        .contentTextSize(14.0F)
                        .btnNum(1).style(1)
                        .btnText("知道了")
                        .btnTextSize(16.0F,16.0F)
                        .btnTextColor(Color.parseColor("#25BFFF"))
                        .showAnim(bas_in)
                        .dismissAnim(bas_out)
                        .show();
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.ib_account_confirm:
                // Values are trimmed before the checks, so input of only spaces counts as empty
                // and gets the matching prompt; the account is checked before the name.
                alipay_account = et_account.getText().toString().trim();
                alipay_name = et_account_name.getText().toString().trim();

                if (alipay_account.length() ==0){
                    ToastUtil.show(getApplication(), "请输入支付宝账号");
                }else if(alipay_name.length() ==0){
                    ToastUtil.show(getApplication(),"请输入账号所有者");
                }else {
                    // Sends the pair as a JSON body to the per-user endpoint, with the user id and
                    // auth token read from shared preferences (0 and an empty string if never
                    // stored).
                    OkHttpUtils
                            .postString()
                            .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/alipay_account")
                            .content(new Gson().toJson(new AlipayAccount(alipay_account,alipay_name)))
                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.i(TAG,new Gson().toJson(new AlipayAccount(alipay_account,alipay_name)));
                                    Log.i(TAG, "Exception" + e.getMessage());
                                    Log.i(TAG, "onError");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The error_code field is parsed to an int and zero means
                                    // saved; any other code leaves the screen unchanged.
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    Log.i(TAG,response);
                                    Log.i(TAG,new Gson().toJson(new AlipayAccount(alipay_account,alipay_name)));
                                    if (Integer.parseInt(error_code) == 0) {
                                        toast = Toast.makeText(getApplication(), "账户设置成功", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Takes the account and name from the response rather than
                                        // from the input, so the caller receives what the server
                                        // stored.
                                        alipay_account = JsonUtil.getFieldValue(response,"alipay_account");
                                        alipay_name = JsonUtil.getFieldValue(response, "alipay_name");
                                        tv_account_note.setText("当前账号:" + JsonUtil.getFieldValue(response,"alipay_account"));
                                        // INVISIBLE rather than GONE hides the input block but
                                        // keeps its layout space, so the surrounding views do not
                                        // move.
                                        ll_account.setVisibility(View.INVISIBLE);
                                        Intent intent = new Intent();
                                        intent.putExtra("alipay_account", alipay_account);
                                        intent.putExtra("alipay_name",alipay_name);
                                        // Sets the result without finishing; the caller gets it
                                        // when the user later leaves. Leaving before a successful
                                        // save returns no data intent.
                                        setResult(BALANCE_OUT, intent);
                                    }

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause so the analytics
        // agent can time this screen.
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
