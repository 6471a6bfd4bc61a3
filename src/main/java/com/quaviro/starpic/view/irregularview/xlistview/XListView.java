/*
 * A ListView subclass whose three constructors pass their arguments unchanged to ListView. It adds
 * no behaviour of its own.
 */
package com.quaviro.starpic.view.irregularview.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件，StickyNavLayout 按 ListView 处理
 */
public class XListView extends ListView {

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
