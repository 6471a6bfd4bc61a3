// Stand-in for the Weibo Android SDK 2.x class WebpageObject: only the members this app uses.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}
