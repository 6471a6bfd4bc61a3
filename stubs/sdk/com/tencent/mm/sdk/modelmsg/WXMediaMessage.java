// Stand-in for the WeChat SDK (libammsdk) class WXMediaMessage: only the members this app uses.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What a message carries (the app shares WXWebpageObject). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumbImage;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Keeps the thumbnail (may be null). */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
