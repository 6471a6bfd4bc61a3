/*
 * Abstract base for a horizontal LinearLayout that builds one child view per list entry. The
 * constructor stores context, count, layout id and list, then calls initView, so subclasses create
 * all their children during construction. Subclasses implement initView to inflate mLayout for
 * each entry and initChildView to bind one entry and return the view to add.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaviro.starpic.R;

import java.util.ArrayList;

/**
 * @desc 设置item项 抽象类
 */
public abstract class DynamicItemView<T> extends LinearLayout {

    public int mCount;//list数量
    public int mLayout;//layout布局文件id
    public Context mContext;
    public ArrayList mList;
    /**
     * Field initializers run after super(context) returns, so getResources already works here, and
     * the value is set before initView runs, so subclasses can read it there.
     */
    public int marginLR = getResources().getDimensionPixelSize(R.dimen.dp16);

    public DynamicItemView(Context context, int count, int layout, ArrayList list) {
        super(context);
        // WRAP_CONTENT lets the row take its size from the children added in initView.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置默认的大小，后期根据自定义子布局的大小重画控件
        this.setOrientation(LinearLayout.HORIZONTAL);//设置水平方向
        mCount = count;
        mLayout = layout;
        mContext = context;
        mList = list;
        // This call runs before any subclass field initializers, so a subclass initView must not
        // rely on its own initialized instance fields.
        initView(list);//子View
    }

    /**
     * LinearLayout中放入了多个自定义或者从 xml引入的布局文件
     * 这里将list展开，再 初始化子View
     */
    abstract void initView(ArrayList<T> list);

    abstract View initChildView(View v, T info);
}
