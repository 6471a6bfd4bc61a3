/*
 * Generic list adapter that holds a list of T and fills each row by handing a ViewHolder, obtained
 * from ViewHolder.get with the convert view and mItemLayoutId, to the subclass's convert. Data can
 * be replaced or appended plainly or by key. The keyed variants use reflection to read a long
 * field, named by the caller, from each item, look that field up on the class resolved for T at
 * construction, and keep the keys in mkeys so later keyed appends skip items already present. Each
 * method that changes the list then calls notifyDataSetChanged. Helpers size a ListView or
 * HorizontalListView to its content and color a rank label.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.GenericsUtils;
import com.quaviro.starpic.utils.Loger;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.HorizontalListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    /**
     * Filled only by the keyed setmDatas and addmDatas; the plain add, insert and remove methods
     * leave it untouched.
     */
    protected Set<Long> mkeys = new HashSet<>();
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;
    /**
     * Result of GenericsUtils.getSuperClassGenricType for the concrete subclass; getKey looks up
     * the id field on this class.
     */
    private final Class<?> genricType;

    public CommonAdapter(Context context, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mItemLayoutId = itemLayoutId;
        this.genricType = GenericsUtils.getSuperClassGenricType(getClass());
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    /**
     * Returns null rather than throwing when the list is empty.
     */
    public T getLastDatas() {
        return mDatas.size() == 0 ? null : mDatas.get(mDatas.size() - 1);
    }

    /**
     * A null argument is ignored and no refresh is sent; otherwise the caller's list is kept by
     * reference, so later edits to it appear after the next notify.
     */
    public CommonAdapter setmDatas(List<T> mDatas) {
        if (mDatas != null) {
            this.mDatas = mDatas;
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * 动态获取key
     */
    private Long getKey(T t, String idName) {
        try {
            Field field;
            // getField finds only public fields, inherited ones included; an unknown name lands in
            // the NoSuchFieldException branch and the method returns null.
            field = genricType.getField(idName);
            field.setAccessible(true);
            Loger.d("", "Dynamic get T key:" + field.getLong(t));
            // getLong widens int, short, byte or char fields to long, and the value is boxed as
            // the key.
            return field.getLong(t);// 获取long类型的field
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 替换数据并记录每项的key
     *
     * @param Datas
     * @param idName
     */
    public void setmDatas(List<T> Datas, String idName) {
        // The input is copied first so that passing this adapter's own mDatas still works after
        // the clear below.
        List<T> source = new ArrayList<>(Datas);
        mDatas.clear();
        mkeys.clear();
        for (T t : source) {
            // A null key or a repeated key does not stop the item from being added here; only the
            // keyed addmDatas filters by key.
            Long key = getKey(t, idName);
            mkeys.add(key);
            mDatas.add(t);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without keys, so the keyed addmDatas will not treat these items as already present.
     */
    public CommonAdapter addmDatas(List<T> mDatas) {
        this.mDatas.addAll(mDatas);
        notifyDataSetChanged();
        return this;
    }

    /**
     * Adds only items whose key is not yet in mkeys, keeping incoming order: with keys {1,2}
     * stored, items keyed 2, 3, 3 add just the first item keyed 3.
     */
    public void addmDatas(List<T> Datas, String idName) {
        for (T t : Datas) {
            Long key = getKey(t, idName);
            if (!mkeys.contains(key)) {
                mkeys.add(key);
                mDatas.add(t);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convert must fill the holder's views before its root view is returned to the list.
        final ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();

    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * Sets the height to the sum of every row's measured height plus dividers: three rows of 60px
     * with 2px dividers give 180 + 2*2 = 184px. measure(0, 0) passes UNSPECIFIED specs, so each
     * row reports its natural size.
     */
    public void fixListViewHeight(ListView listView) {

        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int index = 0; index < len; index++) {
            // Each row is built with a null convert view, so every item gets a new view here.
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at zero for an empty adapter; the ListView must already
        // have layout params.
        params.height = totalHeight + listView.getDividerHeight()
                * Math.max(listAdapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * Uses only the first row's height, since items of a horizontal list sit side by side; an
     * empty adapter leaves the height unchanged.
     */
    public void fixListViewHeight(HorizontalListView listView) {
        // 如果没有设置数据适配器或没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            return;
        }
        int totalHeight = 0;
        View listViewItem = listAdapter.getView(0, null, listView);
        // 计算子项View 的宽高
        listViewItem.measure(0, 0);
        // 以第一个子项的高度为准
        totalHeight += listViewItem.getMeasuredHeight();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * 按排名设置名次文字颜色，前三名各用一种颜色，其余相同
     */
    public void renderRankColor(ViewHolder helper, int rank) {
        // Any rank other than 1 to 3, including 0 or a negative, takes the default branch.
        int color;
        switch (rank) {
            case 1:
                color = UIUtils.getColor(R.color.ff9600);
                ((TextView) helper.getView(R.id.tv_rank)).setTextColor(color);
                break;
            case 2:
                color = UIUtils.getColor(R.color.ffc000);
                ((TextView) helper.getView(R.id.tv_rank)).setTextColor(color);
                break;
            case 3:
                color = UIUtils.getColor(R.color.ffd34b);
                ((TextView) helper.getView(R.id.tv_rank)).setTextColor(color);
                break;
            default:
                color = UIUtils.getColor(R.color.c9a9a9a);
                ((TextView) helper.getView(R.id.tv_rank)).setTextColor(color);
                break;
        }

    }

    /**
     * 添加单个数据对象
     *
     * @param t
     */
    public void addSingleData(T t, int index) {
        // index must lie in 0..size, otherwise List.add throws IndexOutOfBoundsException; mkeys is
        // not updated.
        mDatas.add(index, t);
        notifyDataSetChanged();
    }

    /**
     * 删除单个数据对象
     *
     * @param t
     */
    public void delSingleData(T t) {
        // Removes the first element equal to t; if none matches, the list is unchanged but a
        // refresh is still sent.
        mDatas.remove(t);
        notifyDataSetChanged();
    }
}
