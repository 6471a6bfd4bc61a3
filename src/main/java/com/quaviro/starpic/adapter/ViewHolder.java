package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.view.recycler.holder.ViewHolderHelper;

/**
 * Row holder for ListView/GridView adapters, with the view cache and setters of ViewHolderHelper.
 * The holder is kept as the row view's tag, so a recycled row keeps its looked-up views and only
 * its position changes.
 */
public class ViewHolder extends ViewHolderHelper {

    private final View mConvertView;
    private int mPosition;

    private ViewHolder(View convertView, int position) {
        super(convertView);
        mConvertView = convertView;
        mPosition = position;
        mConvertView.setTag(this);
    }

    /**
     * Inflates a new row when convertView is null, otherwise reuses the holder stored on it.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), position);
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
}
