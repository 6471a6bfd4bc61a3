// Stand-in for the Weibo Android SDK 2.x class WeiboException: only what this app and the stand-ins use.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
