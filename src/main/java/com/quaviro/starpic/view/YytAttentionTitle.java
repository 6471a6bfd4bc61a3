/*
 * A RelativeLayout subclass with only the XML-inflation constructor and no behaviour of its own.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YytAttentionTitle extends RelativeLayout {

    public YytAttentionTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
