// Stand-in for the Weibo Android SDK 2.x class WeiboMultiMessage: only the members this app uses.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
