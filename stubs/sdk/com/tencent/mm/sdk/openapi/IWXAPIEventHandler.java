// Stand-in for the WeChat SDK (libammsdk) interface IWXAPIEventHandler, implemented by the app's
// wxapi.WXEntryActivity. The stand-in only sends answers (onResp), never requests from WeChat (onReq).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
