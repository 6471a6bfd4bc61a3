// Stand-in for the Weibo Android SDK 2.x interface IWeiboShareAPI: only the members this app calls.
// WeiboShareSDK.createWeiboAPI gives the working stand-in.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(BaseRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
