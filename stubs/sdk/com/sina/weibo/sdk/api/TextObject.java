// Stand-in for the Weibo Android SDK 2.x class TextObject: only the members this app uses.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
