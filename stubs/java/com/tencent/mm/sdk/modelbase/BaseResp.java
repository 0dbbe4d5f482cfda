// Stand-in for BaseResp of the WeChat SDK (old package com.tencent.mm.sdk): WeChat's answer to a
// request, handed to the app's entry activity.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
