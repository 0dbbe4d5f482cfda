// Stand-in for PaymentActivity of the Ping++ payment SDK. A billing service, so a plain stand-in: it
// starts no payment and always answers unpaid. It sets RESULT_OK with the extra pay_result "fail" and
// finishes at once. No layout.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
