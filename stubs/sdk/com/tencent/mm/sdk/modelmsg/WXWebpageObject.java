// Stand-in for the WeChat SDK (libammsdk) class WXWebpageObject: only the members this app uses.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
