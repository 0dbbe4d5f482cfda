// Stand-in for PaymentActivity of the Ping++ payment SDK. A billing service, so a plain stand-in: it
// starts no payment and always answers unpaid. It reads the charge it was given, sets RESULT_OK with
// the extras pay_result "fail", error_msg and extra_msg, and finishes at once. No layout.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(EXTRA_CHARGE);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        try {
            String channel = new JSONObject(charge == null ? "" : charge).optString("channel");
            data.putExtra("error_msg", "channel_returns_fail");
            data.putExtra("extra_msg", "没有可用的支付渠道: " + channel);
        } catch (JSONException e) {
            data.putExtra("error_msg", "invalid_charge_json");
            data.putExtra("extra_msg", "charge 不是有效的 JSON");
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
