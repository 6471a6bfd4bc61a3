/*
 * Gives each RecyclerView row a holder whose setters all forward to one ViewHolderHelper built on
 * the row's item view. That helper finds each child by id on first use and caches it, so later
 * binds of a recycled row skip the lookups.
 */
package com.quaviro.starpic.view.recycler.holder;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder with a view cache and setters by view id. setText and setViewVisablity
 * return the holder so calls can be chained.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final ViewHolderHelper mHelper;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mHelper = new ViewHolderHelper(itemView);
    }

    /**
     * The helper's cast is unchecked, so asking for the wrong view type fails with a
     * ClassCastException where the result is assigned.
     */
    public <V extends View> V getView(int viewId) {
        return mHelper.getView(viewId);
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        mHelper.setText(viewId, text);
        return this;
    }

    public RecyclerViewHolder setViewVisablity(int viewId, int visibility) {
        mHelper.setViewVisablity(viewId, visibility);
        return this;
    }

    public void setImageResource(int viewId, int resId) {
        mHelper.setImageResource(viewId, resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        mHelper.setOnClickListener(viewId, listener);
    }

    /**
     * Unlike setImageByUrl, this passes the url through unchanged; both cast the view to
     * MySimpleDraweeView.
     */
    public void setRoundImageByUrl(int viewId, String url) {
        mHelper.setRoundImageByUrl(viewId, url);
    }

    public void setImageByUrl(int viewId, String url) {
        mHelper.setImageByUrl(viewId, url);
    }

    public void setBackGround(int viewId, int resId) {
        mHelper.setBackGround(viewId, resId);
    }

    /**
     * The helper always colours R.id.tv_rank, so the row layout must contain that TextView.
     */
    public void renderRankColor(int rank) {
        mHelper.renderRankColor(rank);
    }

    public void setButton(int viewId, String text, int backgroundResId) {
        mHelper.setButton(viewId, text, backgroundResId);
    }

    /**
     * colorResId is a colour resource id.
     */
    public void setButtonTextColor(int viewId, int colorResId) {
        mHelper.setTextColor(viewId, colorResId);
    }

    /**
     * The colour follows the view's state, such as pressed or checked, unlike the single colour
     * that setButtonTextColor sets.
     */
    public void setTextColorStateList(int viewId, ColorStateList colors) {
        mHelper.setTextColorStateList(viewId, colors);
    }
}
