/*
 * Pages a list of Recommend items six per page in a ViewPager. Each page is a new
 * EditorRecommendItem built from that page's slice and sized with imgSize. Because getItemPosition
 * returns POSITION_NONE, every page is destroyed and rebuilt after setList notifies.
 */
package com.quaviro.starpic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.entity.lick.Recommend;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.EditorRecommendItem;

import java.util.ArrayList;
import java.util.List;

public class EditorRecAdapter extends PagerAdapter {
    private static final String TAG = "EditorRecAdapter";

    private List<Recommend> list;
    private int imgSize;

    public EditorRecAdapter(List<Recommend> list, int imgSize) {
        this.list = list;
        this.imgSize = imgSize;
    }

    public List<Recommend> getList() {
        return list;
    }

    public void setList(List<Recommend> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    // 每页6项
    @Override
    public int getCount() {
    // Ceiling of size / 6: 13 items give 13/6 + 1 = 3 pages, 12 give 2, and a null or empty list
    // gives 0.
    return list == null ? 0 : list.size() % 6 == 0 ? list.size() / 6 : (list.size() / 6 + 1);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged recreate all pages from the
        // current list.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EditorRecommendItem view = new EditorRecommendItem(UIUtils.getContext(), null, getListByPageIndex(position), imgSize);
        container.addView(view);
        return view;
    }

    private List<Recommend> getListByPageIndex(int index) {
        List<Recommend> reList = new ArrayList<Recommend>();
        // Takes indices index*6 through index*6+5, stopping at the list's end; with 13 items, page
        // 2 holds only index 12.
        for (int i = index * 6; i < (index + 1) * 6; i++) {
            if (i != list.size()) {
                reList.add(list.get(i));
            } else {
                break;
            }
        }
        return reList;
    }
}
