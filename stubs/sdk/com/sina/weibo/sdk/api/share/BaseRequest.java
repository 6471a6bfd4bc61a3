// Stand-in for the Weibo Android SDK 2.x class BaseRequest: only the members this app uses.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
