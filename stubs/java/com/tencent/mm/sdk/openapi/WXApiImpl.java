// Stand-in for the WeChat SDK's IWXAPI implementation (old package com.tencent.mm.sdk). A sign-in
// service, so a plain stand-in: there is no WeChat here. A sign-in request is answered at once, as if
// the user had refused: the app's <package>.wxapi.WXEntryActivity is started with the error code
// ERR_AUTH_DENIED in the extra EXTRA_ERR_CODE, and handleIntent hands that answer to the handler as a
// SendAuth.Resp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class WXApiImpl implements IWXAPI {
    /** Extra of the entry activity's intent: the error code of the sign-in answer. */
    private static final String EXTRA_ERR_CODE = "wechat_stand_in.sign_in_err_code";

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
        context.startActivity(intent);
        return true;
    }
}
