/*
 * Lets the user pick a search category on a wheel and reports the choice. onCreate inflates the
 * layout and wires cancel and confirm to onClick. initView then fills the wheel from a string
 * array through the inner SearchTypeAdapter and preselects index 2. Confirm passes the item's
 * label and its SEARCH_TYPE code to the listener from setOnSearchItemSelLsn, if one is set, then
 * dismisses; cancel closes without reporting.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.view.wheel.WheelView;
import com.quaviro.starpic.view.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Desc:搜索类别选择对话框
 */
public class SearchTypeSelectDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public interface OnSearchItemSelectLsn {
        public void searchItemSel(String selVal, int type);
    }

    private WheelView mSelWhellView;
    private SearchTypeAdapter mSearchAdapter;
    private OnSearchItemSelectLsn mOnSearchItemLsn;
    private Context mContext;

    /**
     * Codes sent as the type argument of searchItemSel; getSelType maps wheel positions 0 to 4
     * onto them in this same order.
     */
    public static final int SEARCH_TYPE_PEOPLE = 0;    //搜索人物
    public static final int SEARCH_TYPE_TOPIC = 1;    //搜索话题
    public static final int SEARCH_TYPE_ALL = 2;     //搜索全部
    public static final int SEARCH_TYPE_TAG = 3;     //搜索标签
    public static final int SEARCH_TYPE_PIC = 4;     //搜索图片

    public SearchTypeSelectDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_select_type);
        findViewById(R.id.cancel_sel).setOnClickListener(this);
        findViewById(R.id.confirm_sel).setOnClickListener(this);

        initView();

    }

    private void initView() {
        mSelWhellView = (WheelView) findViewById(R.id.search_type_wheelview);
        // The adapter reads the outer mContext, which the constructor has already stored by the
        // time onCreate runs.
        mSearchAdapter = new SearchTypeAdapter(mContext);

        mSelWhellView.setVisibleItems(4);
        mSelWhellView.setWheelBackground(R.drawable.wheel_bg_holo);
        mSelWhellView.setWheelForeground(R.drawable.wheel_val_holo);
        mSelWhellView.setShadowColor(0x77FFFFFF, 0x77FFFFFF, 0x77FFFFFF);
        mSelWhellView.setViewAdapter(mSearchAdapter);
        // Position 2 maps to SEARCH_TYPE_ALL in getSelType, so the wheel opens on the
        // all-categories entry.
        mSelWhellView.setCurrentItem(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_sel:
                this.cancel();
                break;
            case R.id.confirm_sel:
                // With no listener set, confirm still dismisses but reports nothing.
                if (null != mOnSearchItemLsn) {
                    mOnSearchItemLsn.searchItemSel(mSearchAdapter.getItemText(mSelWhellView.getCurrentItem()).toString(), mSearchAdapter.getSelType(mSelWhellView.getCurrentItem()));
                }
                this.dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public void setOnSearchItemSelLsn(OnSearchItemSelectLsn mLsn) {
        mOnSearchItemLsn = mLsn;
    }

    private class SearchTypeAdapter extends AbstractWheelTextAdapter {
        /**
         * Labels in wheel order; their count sets the number of wheel items, and their order must
         * match getSelType.
         */
        final String types[];

        protected SearchTypeAdapter(Context context) {
            super(context, R.layout.search_spiner_item_wheel_layout, 0);
            this.setItemTextResource(R.id.item_select_type);
            // Labels come from the outer dialog's mContext, not from the constructor argument.
            types = mContext.getResources().getStringArray(R.array.spinner_search_list);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return types.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return types[index];
        }

        /**
         * Positions 0 to 4 map to the codes of the same value; any other index, such as 5 if the
         * array grew, falls through and returns 0, which is SEARCH_TYPE_PEOPLE.
         */
        public int getSelType(int index) {
            int selVal = 0;
            switch (index) {
                case 0:
                    selVal = SearchTypeSelectDialog.SEARCH_TYPE_PEOPLE;
                    break;
                case 1:
                    selVal = SearchTypeSelectDialog.SEARCH_TYPE_TOPIC;
                    break;
                case 2:
                    selVal = SearchTypeSelectDialog.SEARCH_TYPE_ALL;
                    break;
                case 3:
                    selVal = SearchTypeSelectDialog.SEARCH_TYPE_TAG;
                    break;
                case 4:
                    selVal = SearchTypeSelectDialog.SEARCH_TYPE_PIC;
                    break;
            }
            return selVal;
        }
    }
}
