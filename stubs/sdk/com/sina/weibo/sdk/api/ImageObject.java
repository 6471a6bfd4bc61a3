// Stand-in for the Weibo Android SDK 2.x class ImageObject: only the members this app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public Bitmap image;

    /** Keeps the picture to share (may be null). */
    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }
}
