// Stand-in for the WeChat SDK (libammsdk) class BaseReq: only the members this app and the stand-in use.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
