package com.quaviro.starpic.view.recycler.multiadapter;

import android.view.View;

import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

/**
 * Holder handed to AdapterItem.initViews; the view cache of RecyclerViewHolder.
 */
public class ViewHolder extends RecyclerViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
