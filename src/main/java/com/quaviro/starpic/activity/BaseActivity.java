package com.quaviro.starpic.activity;

import android.support.v4.app.FragmentActivity;

import com.quaviro.starpic.R;
import com.quaviro.starpic.view.YytStarpicTitle;

/**
 * Activity基类. The title bar is a YytStarpicTitle in the activity's own layout.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 获取标题栏: the YytStarpicTitle with id title_layout, or null when the layout has none.
     */
    public YytStarpicTitle getTitleBar() {
        return getTitleBar(R.id.title_layout);
    }

    /**
     * 获取指定id的标题栏
     */
    public YytStarpicTitle getTitleBar(int id) {
        return (YytStarpicTitle) findViewById(id);
    }
}
