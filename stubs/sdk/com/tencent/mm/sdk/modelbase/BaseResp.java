// Stand-in for the WeChat SDK (libammsdk) class BaseResp: the answer the stand-in IWXAPI hands to the app's
// wxapi.WXEntryActivity (read back with IWXAPI.handleIntent). The stand-in only answers ErrCode.ERR_OK.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String transaction;
    /** The open id of the WeChat user who answered. */
    public String openId;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
