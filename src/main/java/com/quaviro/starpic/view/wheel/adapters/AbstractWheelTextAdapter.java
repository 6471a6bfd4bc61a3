package com.quaviro.starpic.view.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮文字适配器
 * <p>
 * Each row is inflated from the item layout; the text of getItemText(index) goes into the TextView
 * with the item text id, or into the row itself when that id is 0 and the row is a TextView.
 */
public abstract class AbstractWheelTextAdapter {
    /** No layout / no text view id */
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * @param context            上下文
     * @param itemResource       行布局
     * @param itemTextResource   行布局里显示文字的TextView id, 0表示行本身就是TextView
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 行数
     */
    public abstract int getItemsCount();

    /**
     * 第index行的文字
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Returns the row view for index, reusing cachedView when given. Null for an index outside
     * 0..getItemsCount()-1.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (cachedView == null) {
            cachedView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(cachedView);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
        }
        return cachedView;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId == NO_RESOURCE) {
            return view instanceof TextView ? (TextView) view : null;
        }
        return (TextView) view.findViewById(itemTextResourceId);
    }
}
