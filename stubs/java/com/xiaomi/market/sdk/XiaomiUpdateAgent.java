// Stand-in for XiaomiUpdateAgent of the Xiaomi app store SDK. An app-store service, so a plain
// stand-in: there is no store to ask, so every check finds no newer version and nothing is shown.
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

    private XiaomiUpdateAgent() {
    }

    /**
     * Checks for a newer version of the app; here there is never one, so nothing is offered.
     */
    public static void update(Context context, boolean checkOnlyOnWifi) {
    }
}
