// Stand-in for the Weibo Android SDK 2.x class BaseMediaObject: only the members this app uses.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {

    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    /** Keeps the thumbnail (may be null). */
    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
