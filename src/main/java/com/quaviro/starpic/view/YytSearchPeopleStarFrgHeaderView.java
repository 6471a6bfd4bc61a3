/*
 * A RelativeLayout subclass that only forwards the three standard view constructors to its parent,
 * so it can be created from code or XML without adding behaviour.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YytSearchPeopleStarFrgHeaderView extends RelativeLayout{

    public YytSearchPeopleStarFrgHeaderView(Context context) {
        super(context);
    }

    public YytSearchPeopleStarFrgHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YytSearchPeopleStarFrgHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
