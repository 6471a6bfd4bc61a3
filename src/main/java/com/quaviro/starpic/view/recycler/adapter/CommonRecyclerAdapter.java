/*
 * Adapts a list of T to rows, with an optional header at position 0 and an optional footer at the
 * last position, so a data index is the adapter position minus one when a header is set.
 * Subclasses inflate layoutId for each data row and fill it in convert. The keyed setmDatas,
 * addmDatas and remove methods skip items with duplicate ids. The id is read by reflection from a
 * named field of the generic type, and mkeys and mMaps (id to list index) are kept in step with
 * mDatas.
 */
package com.quaviro.starpic.view.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.utils.GenericsUtils;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.recycler.holder.RecyclerViewHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private static final String TAG = "CommonRecyclerAdapter";

    protected int layoutId;

    protected View customHeaderView = null;
    protected View customFooterView = null;

    /**
     * The class of T, taken from the subclass declaration; getKey looks up id fields on it.
     */
    protected final Class<?> genricType;

    protected List<T> mDatas = new ArrayList<T>();
    /**
     * Ids of the items in mDatas, filled only by the keyed methods.
     */
    protected Set<Long> mkeys = new HashSet<>();
    /**
     * Maps each id to its current index in mDatas; remove depends on these indexes being exact.
     */
    protected Map<Long, Integer> mMaps = new HashMap<>();

    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    public CommonRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;

        genricType = GenericsUtils.getSuperClassGenricType(getClass());
    }

    /**
     * Header and footer rows reuse their single view instance; if that view is null, the type
     * falls through and layoutId is inflated.
     */
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPES.HEADER && customHeaderView != null) {
            return new RecyclerViewHolder(customHeaderView);
        } else if (viewType == VIEW_TYPES.FOOTER && customFooterView != null) {
            return new RecyclerViewHolder(customFooterView);
        }
        return new RecyclerViewHolder(UIUtils.inflate(layoutId));
    }

    /**
     * With a header, three items and a footer, the count is 5: position 0 and position 4 are
     * skipped, and positions 1 to 3 bind data indexes 0 to 2.
     */
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        if (customHeaderView != null && position == 0) {
            return;
        }

        if (customFooterView != null && position == getItemCount() - 1) {
            return;
        }

        if (customHeaderView != null) {
            position--;
        }

        if (mOnItemClickListener != null) {
            // Listeners receive the holder rather than a position, and a listener is only attached
            // when one was set at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder);
                    }
                }
            });
        }

        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    mOnItemLongClickListener.onItemLongClick(holder);
                    // Returning true consumes the long click, so no normal click follows it.
                    return true;
                }
            });
        }
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // The data size plus one for each non-null custom view.
        int count = 0;
        if (customHeaderView != null) {
            count++;
        }

        if (customFooterView != null) {
            count++;
        }

        return mDatas.size() + count;
    }

    public int getCount() {
        return mDatas.size();
    }

    /**
     * Takes a data index, not an adapter position.
     */
    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract void convert(RecyclerViewHolder holder, T item);

    public interface OnItemClickListener {

        void onItemClick(RecyclerViewHolder holder);
    }

    public interface OnItemLongClickListener {

        void onItemLongClick(RecyclerViewHolder holder);
    }

    /**
     * These types must not clash with the item types from super.getItemViewType, which the base
     * RecyclerView.Adapter returns as 0.
     */
    public class VIEW_TYPES {

        public static final int HEADER = 7;
        public static final int FOOTER = 8;
    }

    /**
     * The footer is checked first; with no data, a footer alone makes position 0 the footer, and a
     * header plus a footer makes them positions 0 and 1.
     */
    public int getItemViewType(int position) {
        if (customFooterView != null && position == getItemCount() - 1) {
            return VIEW_TYPES.FOOTER;
        } else if (customHeaderView != null && position == 0) {
            return VIEW_TYPES.HEADER;
        }
        if (customHeaderView != null) {
            return super.getItemViewType(position - 1);
        }
        return super.getItemViewType(position);
    }

    /**
     * Returns null when the list is empty.
     */
    public T getLastData() {
        return mDatas.size() == 0 ? null : mDatas.get(mDatas.size() - 1);
    }

    /**
     * Rebuilds the list and both key structures from Datas, keeping only the first item for each
     * id.
     */
    public void setmDatas(List<T> Datas, String idName) {
        mDatas.clear();
        mkeys.clear();
        mMaps.clear();
        for (T t : Datas) {

            Long key = getKey(t, idName);
            if (!mkeys.contains(key)) {
                mMaps.put(key, mDatas.size());
                mkeys.add(key);
                mDatas.add(t);
            }

        }
        notifyDataSetChanged();
    }

    // Reads the long id field named idName from the item by reflection
    private Long getKey(T t, String idName) {
        // If the field is missing or not accessible, the stack trace is printed and null is
        // returned, so such items all share the null key.
        try {
            Field field = genricType.getDeclaredField(idName);
            field.setAccessible(true);
            return field.getLong(t);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void remove(Long key) {
        if (mkeys.contains(key)) {
            // The index is unboxed to int, so the next line calls List.remove(int index) and not
            // remove(Object).
            int position = mMaps.get(key);
            mDatas.remove(position);
            mMaps.remove(key);
            mkeys.remove(key);
            // shift the stored positions of the items after the removed one
            for (Map.Entry<Long, Integer> entry : mMaps.entrySet()) {
                if (entry.getValue() > position) {
                    entry.setValue(entry.getValue() - 1);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without recording ids; the inserted range starts after the header, so a header with
     * 3 old items plus 2 new ones reports an insert at position 4 with count 2.
     */
    public void addmDatas(List<T> mDatas) {
        int oldSize = this.mDatas.size();
        this.mDatas.addAll(mDatas);
        notifyItemRangeInserted(oldSize + (customHeaderView != null ? 1 : 0), mDatas.size());
    }

    public void addmDatas(List<T> Datas, String idName) {
        int oldSize = mDatas.size();
        for (T t : Datas) {
            Long key = getKey(t, idName);
            if (!mkeys.contains(key)) {
                mMaps.put(key, mDatas.size());
                mkeys.add(key);
                mDatas.add(t);
            }

        }
        // The count is the number of items actually added after duplicates were skipped.
        notifyItemRangeInserted(oldSize + (customHeaderView != null ? 1 : 0), mDatas.size() - oldSize);
    }

    /**
     * Returns the live list, so changes to it bypass the key structures and change notifications.
     */
    public List<T> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<T> mDatas) {
        // Keeps the given list reference itself and clears all recorded ids.
        this.mDatas = mDatas;
        mkeys.clear();
        mMaps.clear();
        notifyDataSetChanged();
    }

    public View getCustomHeaderView() {
        return customHeaderView;
    }

    public void setCustomHeaderView(View customHeaderView) {
        // No notification is sent, but getItemCount and position mapping change right away.
        this.customHeaderView = customHeaderView;
    }

    public View getCustomFooterView() {
        return customFooterView;
    }

    public void setCustomFooterView(View customFooterView) {
        this.customFooterView = customFooterView;
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public OnItemLongClickListener getmOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }
}
