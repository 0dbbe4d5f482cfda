// Stand-in for WXAPIFactory of the WeChat SDK (old package com.tencent.mm.sdk): creates the handle on
// WeChat for an app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context);
    }
}
