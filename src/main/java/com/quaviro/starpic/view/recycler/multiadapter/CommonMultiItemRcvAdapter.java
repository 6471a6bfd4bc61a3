/*
 * Wraps the inherited adapter so that an optional header view sits at position 0 and an optional
 * footer view at the last position. getItemCount adds one row for each view that is set.
 * getItemViewType and onBindViewHolder subtract one from the position when a header exists before
 * handing it to the superclass. Bound data rows get click and long-click listeners that report
 * that shifted data position.
 */
package com.quaviro.starpic.view.recycler.multiadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class CommonMultiItemRcvAdapter<T extends AdapterModel> extends CommonRcvAdapter<T> {

    protected View customHeaderView = null;
    protected View customFooterView = null;
    protected AdapterView.OnItemClickListener mOnItemClickListener;
    protected AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    protected CommonMultiItemRcvAdapter() {

    }

    /**
     * Fixed view-type numbers returned by getItemViewType for the extra rows and matched again in
     * onCreateViewHolder.
     */
    class VIEW_TYPES {
        public static final int HEADER = 7;
        public static final int FOOTER = 8;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // return holders for special view types
        if (viewType == VIEW_TYPES.HEADER && this.customHeaderView != null) {
            holder = new SimpleViewHolder(this.customHeaderView);
        } else if (viewType == VIEW_TYPES.FOOTER && this.customFooterView != null) {
            // The footer gets RecyclerView layout params filling the parent each time its holder
            // is created; the header keeps whatever params it already has.
            this.customFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new SimpleViewHolder(this.customFooterView);
        } else {
            // Every type except an active header or footer is created by the superclass.
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        // For example, with a header, a footer and 5 data items the count is 7.
        int itemCount = 0;
        if (this.customHeaderView != null) itemCount++;
        if (this.customFooterView != null) itemCount++;
        return super.getItemCount() + itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // if this is the footer view
        if (this.customFooterView != null && position == getItemCount() - 1) {
            return VIEW_TYPES.FOOTER;
        }
        // if this is the header view
        if (this.customHeaderView != null && position == 0) {
            return VIEW_TYPES.HEADER;
        }
        // the view type for the inner box
        return (this.customHeaderView == null) ? super.getItemViewType(position) : super.getItemViewType(position - 1);
    }

    @Override

    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Header and footer rows are not bound, since their views are supplied already built.
        if( (customHeaderView == null || position != 0) && ( customFooterView == null || position != getItemCount() - 1) ){
            // Made final so the listeners below capture the data index rather than the adapter
            // position.
            final int pos = customHeaderView == null ? position : position - 1;
            super.onBindViewHolder(viewHolder, pos);

            // Listeners are set again on every bind so a recycled holder reports its newly bound
            // index. The AdapterView argument is null, and pos is passed as both position and id.
            if(mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null, viewHolder.itemView, pos, pos);
                    }
                });
            }
            // The listener's return value decides whether the long click is consumed.
            if(mOnItemLongClickListener != null) {
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return mOnItemLongClickListener.onItemLongClick(null, viewHolder.itemView, pos,pos);
                    }
                });
            }
        }
    }
    
    public View getCustomHeaderView() {
        return customHeaderView;
    }

    /**
     * No change notification is sent here, so the extra row shows up only when the RecyclerView
     * next asks for the count and types.
     */
    public void setCustomHeaderView(View customHeaderView) {
        this.customHeaderView = customHeaderView;
    }

    public View getCustomFooterView() {
        return customFooterView;
    }

    public void setCustomFooterView(View customFooterView) {
        this.customFooterView = customFooterView;
    }

    /**
     * Plain holder that wraps the header or footer view unchanged.
     */
    class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AdapterView.OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public AdapterView.OnItemLongClickListener getmOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
