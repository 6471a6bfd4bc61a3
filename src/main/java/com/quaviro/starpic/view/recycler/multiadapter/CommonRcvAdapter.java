package com.quaviro.starpic.view.recycler.multiadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for several item layouts. Each model's getDataType() is its view type (MessageEntity
 * uses 98 and 99, clear of the header and footer types 7 and 8 of CommonMultiItemRcvAdapter), and
 * initItemView(type) gives the AdapterItem that supplies the layout and binds the model.
 */
public abstract class CommonRcvAdapter<T extends AdapterModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDatas = new ArrayList<T>();

    protected CommonRcvAdapter() {
    }

    @NonNull
    protected abstract AdapterItem<T> initItemView(Object type);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdapterItem<T> item = initItemView(viewType);
        View itemView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
        return new ItemViewHolder<T>(itemView, item);
    }

    /**
     * position is the data index; a subclass with a header has already taken it off.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder<T> itemHolder = (ItemViewHolder<T>) holder;
        itemHolder.item.initViews(itemHolder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (Integer) mDatas.get(position).getDataType();
    }

    public void setmDatas(List<T> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void addmDatas(List<T> mDatas) {
        int oldSize = this.mDatas.size();
        this.mDatas.addAll(mDatas);
        // As in CommonRecyclerAdapter: ExRecyclerView always sets a header at position 0, so the
        // first appended item sits at adapter position oldSize + 1.
        notifyItemRangeInserted(oldSize + 1, mDatas.size());
    }

    /**
     * Keeps the AdapterItem that created the row, so binding goes to the same item.
     */
    static class ItemViewHolder<T extends AdapterModel> extends ViewHolder {

        final AdapterItem<T> item;

        ItemViewHolder(View itemView, AdapterItem<T> item) {
            super(itemView);
            this.item = item;
        }
    }
}
