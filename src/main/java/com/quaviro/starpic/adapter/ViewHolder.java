package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.view.recycler.holder.ViewHolderHelper;

/**
 * Row holder for ListView/GridView adapters. The holder is kept as the row view's tag, so a
 * recycled row keeps its looked-up views and only its position changes.
 */
public class ViewHolder {

    private final ViewHolderHelper mHelper;
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mHelper = new ViewHolderHelper(mConvertView);
        mConvertView.setTag(this);
    }

    /**
     * Inflates a new row when convertView is null, otherwise reuses the holder stored on it.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public <V extends View> V getView(int viewId) {
        return mHelper.getView(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        mHelper.setText(viewId, text);
    }

    /**
     * colorResId is a colour resource id (R.color.*), not a colour value.
     */
    public void setTextColor(int viewId, int colorResId) {
        mHelper.setTextColor(viewId, colorResId);
    }

    public void setViewVisablity(int viewId, int visibility) {
        mHelper.setViewVisablity(viewId, visibility);
    }

    public void setImageResource(int viewId, int resId) {
        mHelper.setImageResource(viewId, resId);
    }

    public void setBackGround(int viewId, int resId) {
        mHelper.setBackGround(viewId, resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        mHelper.setOnClickListener(viewId, listener);
    }

    public void setCheckBox(int viewId, boolean checked) {
        mHelper.setCheckBox(viewId, checked);
    }

    public void setImageByUrl(int viewId, String url) {
        mHelper.setImageByUrl(viewId, url);
    }

    public void setRoundImageByUrl(int viewId, String url) {
        mHelper.setRoundImageByUrl(viewId, url);
    }

    public void setUrl(int viewId, String url) {
        mHelper.setUrl(viewId, url);
    }
}
