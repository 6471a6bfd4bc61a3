// Stand-in for the Weibo Android SDK 2.x class BaseResponse: only the members this app reads, as the
// stand-in IWeiboShareAPI.handleWeiboResponse builds it. errCode: 0 ok, 1 cancelled, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String transaction;
}
