// Stand-in for the WeChat SDK (libammsdk) class ConstantsAPI: the command types of the requests and
// answers the stand-in carries (BaseReq/BaseResp.getType()).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
