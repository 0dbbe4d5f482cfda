// Stand-in for Pingpp of the Ping++ payment SDK. A billing service, so a plain stand-in: no payment
// is ever made. createPayment opens PaymentActivity, which answers the calling activity through
// onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, data) with pay_result "fail".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 1;

    private Pingpp() {
    }

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
