/*
 * Shows the user's withdrawable balance and lets them request a withdrawal to their bound Alipay
 * account. The balance, account and name arrive as intent extras. Tapping the Alipay row opens
 * AccountActivity for result, and onActivityResult refreshes the shown account from what it
 * returns. The confirm click checks the account and the amount against the balance, then posts the
 * amount to the withdrawal endpoint. On a zero error_code it shows a success dialog whose button
 * lowers the local balance and stores it as the activity result under code 111. Analytics page
 * timing is reported in onResume and onPause.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolix.dada.R;
import com.elvolix.dada.animation.BaseAnimatorSet;
import com.elvolix.dada.animation.BounceEnter.BounceTopEnter;
import com.elvolix.dada.animation.SlideExit.SlideBottomExit;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.AlipayAccount;
import com.elvolix.dada.http.ApplyWithdraw;
import com.elvolix.dada.ui.dialog.listener.OnBtnClickL;
import com.elvolix.dada.ui.dialog.widget.NormalDialog;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Launched with "balance", "alipay_account" and "alipay_name" extras; its caller can read the
 * reduced balance back from the "balance" extra of the result.
 */
public class BalanceOutActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = BalanceOutActivity.class.getSimpleName();

    private ImageButton bt_edit_back;
    private EditText et_balance_out;
    /**
     * Available amount; starts from the intent (0 if absent) and is reduced locally only when the
     * success dialog's button is pressed.
     */
    private float balance;
    private TextView txt_title;
    private TextView tv_balance_out_money;
    private RelativeLayout rl_balance_zhifubao;
    private RelativeLayout rl_balance_wechat;
    private ImageButton ib_balance_confirm;
    /**
     * Reused for each navigation click, so it holds only the most recent intent.
     */
    private Intent intent;
    /**
     * Bound account shown on the account row; an empty value makes confirm refuse with a prompt to
     * set an account.
     */
    private String alipay_account;
    private String alipay_name;
    private TextView tv_balance_out_account;
    /**
     * Request code for AccountActivity; AccountActivity uses the same value as its result code.
     */
    private final int BALANCE_OUT = 110;
    /**
     * Result code set after a successful withdrawal, carrying the new balance.
     */
    private final int BALANCE = 111;
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_out);

        Intent data = getIntent();
        if (data != null){
            balance = data.getFloatExtra("balance",0.0F);
            alipay_account = data.getStringExtra("alipay_account");
            alipay_name = data.getStringExtra("alipay_name");
        }
        bas_in = new BounceTopEnter();
        bas_out = new SlideBottomExit();
        initView();
        initData();
        initEvent();
    }

    /**
     * Shows the account in the normal text color, or a set-account prompt in blue when the passed
     * account is empty, as for a user who never bound one.
     */
    private void initData() {
        if (alipay_account.length() !=0){
            tv_balance_out_account.setText(alipay_account);
            tv_balance_out_account.setTextColor(getResources().getColor(R.color.text129));
        }else {
            tv_balance_out_account.setText(R.string.setting_account);
            tv_balance_out_account.setTextColor(getResources().getColor(R.color.textblue));
        }
        // A zero balance leaves the label set in initView in place.
        if (balance !=0){
            tv_balance_out_money.setText("可用余额" + balance);
        }
    }

    private void initEvent() {
        bt_edit_back.setOnClickListener(this);
        rl_balance_zhifubao.setOnClickListener(this);
        ib_balance_confirm.setOnClickListener(this);
        et_balance_out.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm image turns active as soon as the amount field has any character,
                // spaces included; the real checks happen only on click.
                if (s.length() >0){
                    ib_balance_confirm.setImageResource(R.drawable.balance_out_confir);
                }else {
                    ib_balance_confirm.setImageResource(R.drawable.balance_out_confir1);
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
        tv_balance_out_account = (TextView) findViewById(R.id.tv_balance_out_account);
        txt_title.setText(R.string.balance_out);
        // Sets the label with the unit suffix; initData, which runs next, overwrites it with a
        // shorter text unless the balance is 0.
        tv_balance_out_money.setText("可用余额" + balance +"元");
        rl_balance_wechat = (RelativeLayout) findViewById(R.id.rl_balance_wechat);
        rl_balance_zhifubao = (RelativeLayout) findViewById(R.id.rl_balance_zhifubao);
        ib_balance_confirm = (ImageButton) findViewById(R.id.ib_balance_confirm);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        et_balance_out = (EditText) findViewById(R.id.et_balance_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BALANCE_OUT && data !=null){
            alipay_account = data.getStringExtra("alipay_account");
            alipay_name = data.getStringExtra("alipay_name");
            if (alipay_account!=null){
                tv_balance_out_account.setText(alipay_account);
                tv_balance_out_account
                        .setTextColor(getResources().getColor(R.color.text129));

            }else {
                tv_balance_out_account.setText(R.string.setting_account);
                tv_balance_out_account.setTextColor(getResources()
                        .getColor(R.color.textblue));
            }
        }

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.rl_balance_zhifubao:
                // Passes the current pair so the account screen can prefill its fields, and waits
                // for its result under BALANCE_OUT.
                intent = new Intent(this,AccountActivity.class);
                intent.putExtra("alipay_account", alipay_account);
                intent.putExtra("alipay_name",alipay_name);
                startActivityForResult(intent, BALANCE_OUT);
                break;
            case R.id.rl_balance_wechat:
                intent = new Intent(this,BalanceOutActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_edit_back:
                finish();
                break;
            case R.id.ib_balance_confirm:
                // The checks run in order: account set, amount entered, amount not above the
                // balance, amount not zero. With a balance of 30.5, input "50" gets the
                // insufficient-balance toast, "0" gets the invalid-amount toast, and "20" is
                // submitted. The comparisons use the integer value of the text, while the request
                // body uses its float value.
                final String count = et_balance_out.getText().toString().trim();
                if (alipay_account.length() ==0){
                    Toast.makeText(getApplication(), "请设置账户", Toast.LENGTH_SHORT).show();
                }else if(count.length() ==0){
                    Toast.makeText(getApplication(), "请输入金额",Toast.LENGTH_SHORT).show();
                }else if(Integer.parseInt(count) >balance ){
                    Toast.makeText(getApplication(), "余额不足", Toast.LENGTH_SHORT).show();
                }else if (Integer.parseInt(count) ==0){
                    Toast.makeText(getApplication(),"请输入正确的金额",Toast.LENGTH_SHORT).show();
                }else {
                    // Posts the amount as JSON to the per-user withdrawal endpoint, with the user
                    // id and token taken from shared preferences.
                    OkHttpUtils
                            .postString()
                            .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/apply_withdraw")
                            .content(new Gson().toJson(new ApplyWithdraw(Float.parseFloat(count))))
                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Failures are logged and the network error is shown.
                                    Toast.makeText(getApplication(), R.string.err, Toast.LENGTH_SHORT).show();
                                    Log.i(TAG,new Gson().toJson(new AlipayAccount(alipay_account,alipay_name)));
                                    Log.i(TAG, "Exception" + e.getMessage());
                                    Log.i(TAG, "onError");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // A zero error_code counts as accepted; any other code leaves
                                    // the screen unchanged with no message.
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    Log.i(TAG,response);
                                    Log.i(TAG,new Gson().toJson(new AlipayAccount(alipay_account,alipay_name)));
                                    if (Integer.parseInt(error_code) == 0) {
                                        // The balance is reduced only when the dialog's single
                                        // button is pressed, not when the response arrives.
                                        final NormalDialog dialog = new NormalDialog(BalanceOutActivity.this);
                                        dialog.title("申请提现成功")
                                                .titleTextColor(Color.parseColor("#0EADFF"))
                                                .titleTextSize(16.0F)
                                                .content("提现金额将于2～3个工作日内到账")
                                                .contentTextColor(Color.parseColor("#0EADFF"))
                                                .contentTextSize(14.0F)
                                                .btnNum(1)
                                                .btnText("确定")
                                                .style(2)
                                                .btnTextSize(16.0F)
                                                .btnTextColor(Color.parseColor("#000000"))
                                                .showAnim(bas_in)
                                                .dismissAnim(bas_out)
                                                .show();
                                        dialog.setOnBtnClickL(new OnBtnClickL() {
                                            @Override
                                            public void onBtnClick() {
                                                dialog.dismiss();
                                                // With a balance of 30.5 and an amount of "20", the
                                                // result extra and the label both become 10.5, and
                                                // balance is then set to 10.5, so a further request
                                                // is checked against the reduced amount. The result
                                                // is set without finishing, so the caller receives
                                                // it when the user leaves.
                                                Intent intent = new Intent();
                                                intent.putExtra("balance",balance-Float.parseFloat(count));
                                                setResult(BALANCE,intent);
                                                tv_balance_out_money.setText("可用余额" + (balance - Float.parseFloat(count)) + "元");
                                                balance -= Float.parseFloat(count);
                                            }
                                        });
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
        // Page start and resume pair with page end and pause in onPause so the analytics agent can
        // time this screen.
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
