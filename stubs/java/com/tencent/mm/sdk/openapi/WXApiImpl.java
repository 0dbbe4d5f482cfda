// Stand-in for the WeChat SDK's IWXAPI implementation (old package com.tencent.mm.sdk). A sign-in
// service, so a plain stand-in: there is no WeChat here. A sign-in request is answered at once, as if
// the user had refused: the app's <package>.wxapi.WXEntryActivity is started with a SendAuth.Resp
// whose errCode is ERR_AUTH_DENIED, and handleIntent hands that answer to the handler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class WXApiImpl implements IWXAPI {
    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null && appId.length() != 0) {
            this.appId = appId;
        }
        return this.appId != null && this.appId.length() != 0;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || extras.getInt("_wxapi_command_type", 0) != SendAuth.TYPE) {
            return false;
        }
        handler.onResp(new SendAuth.Resp(extras));
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        SendAuth.Req authReq = (SendAuth.Req) req;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "用户拒绝授权";
        resp.transaction = authReq.transaction;
        resp.state = authReq.state;

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
