package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the balance passed by UserFragment and opens BalanceOutActivity to withdraw. The balance
 * that BalanceOutActivity reports back (result code BALANCE) replaces the shown one and is the one
 * handed to the next withdrawal.
 */
public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MyBalanceActivity.class.getSimpleName();
    /**
     * BALANCE_OUT is the request code for BalanceOutActivity; BALANCE (111) is the result code it
     * answers with, carrying the float extra "balance".
     */
    private final int BALANCE_OUT = 120;
    private final int BALANCE = 111;
    private ImageButton bt_edit_back;
    private TextView txt_title;
    private TextView tv_my_balance;
    private Button bt_my_balance_out;
    private float balance;
    private String alipay_account;
    private String alipay_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        Intent data = getIntent();
        balance = data.getFloatExtra("balance", 0.0F);
        // BalanceOutActivity and AccountActivity call length() on these, so a missing account
        // (none set yet, or the profile not loaded) is handed on as "".
        alipay_account = data.getStringExtra("alipay_account");
        alipay_name = data.getStringExtra("alipay_name");
        if (alipay_account == null) alipay_account = "";
        if (alipay_name == null) alipay_name = "";
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText("我的余额");
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        tv_my_balance = (TextView) findViewById(R.id.tv_my_balance);
        bt_my_balance_out = (Button) findViewById(R.id.bt_my_balance_out);
    }

    private void initData() {
        tv_my_balance.setText(balance + "元");
    }

    private void initEvent() {
        bt_edit_back.setOnClickListener(this);
        bt_my_balance_out.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_my_balance_out:
                Intent intent = new Intent(this, BalanceOutActivity.class);
                intent.putExtra("balance", balance);
                intent.putExtra("alipay_account", alipay_account);
                intent.putExtra("alipay_name", alipay_name);
                startActivityForResult(intent, BALANCE_OUT);
                break;
            case R.id.bt_edit_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BALANCE_OUT && resultCode == BALANCE && data != null) {
            balance = data.getFloatExtra("balance", balance);
            initData();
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
