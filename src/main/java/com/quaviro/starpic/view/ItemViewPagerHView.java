/*
 * Stacks one horizontal list row per data item in a vertical layout, and every row shows the full
 * data set through one shared adapter. setOnePageViewCount does all the work and adds rows each
 * time it is called.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;

import java.util.ArrayList;

public class ItemViewPagerHView extends LinearLayout {
    private Context mContext;
    private ArrayList mDatas;
    /**
     * Holds only the list from the last row built.
     */
    private HorizontalListView mHListView;

    public ItemViewPagerHView(Context context) {
        super(context);
        this.mContext = context;
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
    }

    /**
     * 每条数据添加一行横向列表
     *
     * @param mDatas
     * @param childLayout
     */
    public void setOnePageViewCount(ArrayList mDatas, int childLayout) {
        this.mDatas = mDatas;
        // One adapter instance serves every row, so all rows show the same items in the
        // childLayout layout.
        CommonAdapter mAdapter = new CommonAdapter(mContext, childLayout) {

            @Override
            public void convert(ViewHolder helper, Object item) {
            }
        };
        for (int i = 0; i < mDatas.size(); i++) {
            // With attachToRoot false the row itself is returned, so addView below adds it once;
            // three items give three rows.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_common_viewpager, this, false);
            mHListView = (HorizontalListView) view.findViewById(R.id.common_h_listview);
            mHListView.setAdapter(mAdapter);
            mAdapter.setmDatas(mDatas);
            if (mDatas.size()>0){
                mAdapter.fixListViewHeight(mHListView);
            }
            addView(view);
        }
    }
}
