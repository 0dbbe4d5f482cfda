// Stand-in for IWXAPIEventHandler of the WeChat SDK (old package com.tencent.mm.sdk): receives what
// WeChat sends to the app's entry activity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
