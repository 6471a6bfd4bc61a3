// Stand-in for the WeChat SDK (libammsdk) interface IWXAPI: the members this app calls, plus handleIntent for
// its wxapi.WXEntryActivity. WXAPIFactory.createWXAPI gives the working stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
