/*
 * Picker dialog with two wheels, each backed by its own string array: listDatas feeds the first
 * wheel and listTwoDatas the second. Callers pass both arrays through updateDatas before showing
 * the dialog; onCreate builds both wheels, and each wheel's adapter copies its array reference.
 * Confirm sends the text of both current items to the listener, then dismisses; cancel only
 * cancels.
 */
package com.quaviro.starpic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.view.wheel.WheelView;
import com.quaviro.starpic.view.wheel.adapters.AbstractWheelTextAdapter;

public class WheelViewTwoDialog extends Dialog implements View.OnClickListener
{

    /**
     * Strings for the first wheel (id_country); TypeAdapter copies this reference, so it must be
     * non-null before onCreate.
     */
    private String[] listDatas;
    /**
     * Strings for the second wheel (id_singer_type); SingerTypeAdapter copies this reference, so
     * it must be non-null before onCreate.
     */
    private String[] listTwoDatas;

    private Context mContext;
    private WheelView mSelWhellView;
    private WheelView mSingerWhellView;
    private TypeAdapter mTypeAdapter;

    private SingerTypeAdapter mSingerTypeAdapter;

    public interface OnItemSelectLsn
    {
        public void onItemSel(String name, String name2);
    }

    private OnItemSelectLsn mOnItemLsn;

    public WheelViewTwoDialog(Context context, int theme)
    {
        super(context, theme);
        mContext = context;
    }

    /**
     * Both arrays are stored first, so adapters built later in onCreate see them; once the wheels
     * exist, each adapter re-reads its array, its wheel selects item 1, and the adapter is set on
     * the wheel again so the new strings show.
     */
    public void updateDatas(String[] listDatas, String[] listTwoDatas)
    {
        this.listDatas = listDatas;
        this.listTwoDatas = listTwoDatas;
        if (mSelWhellView != null)
        {
            mTypeAdapter.updateTypeData();
            mSelWhellView.setCurrentItem(1);
            mSelWhellView.setViewAdapter(mTypeAdapter);
        }

        // The two null checks are separate, but both wheels are created together in initView, so
        // after onCreate both branches run.
        if (mSingerWhellView != null)
        {
            mSingerTypeAdapter.updateTypeData();
            mSingerWhellView.setCurrentItem(1);
            mSingerWhellView.setViewAdapter(mSingerTypeAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide_add_start_select_type);
        this.findViewById(R.id.cancel_sel).setOnClickListener(this);
        this.findViewById(R.id.confirm_sel).setOnClickListener(this);
        initView();
    }

    private void initView()
    {
        mSelWhellView = (WheelView) findViewById(R.id.id_country);
        mSingerWhellView = (WheelView) findViewById(R.id.id_singer_type);

        // Both wheels get the same look: four visible rows, the same background and foreground
        // drawables, and the same three shadow colours.
        mTypeAdapter = new TypeAdapter(mContext);
        mSelWhellView.setVisibleItems(4);
        mSelWhellView.setWheelBackground(R.drawable.wheel_bg_holo);
        mSelWhellView.setWheelForeground(R.drawable.wheel_val_holo);
        mSelWhellView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        mSelWhellView.setViewAdapter(mTypeAdapter);
        // The first wheel opens on item 2 and the second on item 1; after updateDatas both are at
        // item 1.
        mSelWhellView.setCurrentItem(2);

        mSingerTypeAdapter = new SingerTypeAdapter(mContext);
        mSingerWhellView.setVisibleItems(4);
        mSingerWhellView.setWheelBackground(R.drawable.wheel_bg_holo);
        mSingerWhellView.setWheelForeground(R.drawable.wheel_val_holo);
        mSingerWhellView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        mSingerWhellView.setViewAdapter(mSingerTypeAdapter);
        mSingerWhellView.setCurrentItem(1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cancel_sel:
                cancel();
                break;
            case R.id.confirm_sel:
                if (mOnItemLsn != null)
                {
                    // Both strings come from the items under each wheel's current selection; for
                    // example, if the wheels rest on item 0 of {"A","B"} and item 1 of {"x","y"},
                    // the listener gets ("A", "y").
                    mOnItemLsn.onItemSel(mTypeAdapter.getItemText(mSelWhellView.getCurrentItem()).toString(), mSingerTypeAdapter.getItemText(
                            mSingerWhellView.getCurrentItem()).toString());
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Adapter for the first wheel; as an inner class it reads listDatas from the dialog.
     */
    private class TypeAdapter extends AbstractWheelTextAdapter
    {

        String[] types = null;

        protected TypeAdapter(Context context)
        {
            super(context, R.layout.search_spiner_item_wheel_layout, 0);
            setItemTextResource(R.id.item_select_type);
            types = listDatas;

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount()
        {
            return types.length;
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return types[index];
        }

        public void updateTypeData()
        {
            types = listDatas;
        }
    }

    /**
     * Same as TypeAdapter but bound to listTwoDatas; it must be refreshed on its own through its
     * updateTypeData.
     */
    private class SingerTypeAdapter extends AbstractWheelTextAdapter
    {

        String[] types = null;

        protected SingerTypeAdapter(Context context)
        {
            super(context, R.layout.search_spiner_item_wheel_layout, 0);
            setItemTextResource(R.id.item_select_type);
            types = listTwoDatas;

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount()
        {
            return types.length;
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return types[index];
        }

        public void updateTypeData()
        {
            types = listTwoDatas;
        }
    }

    public void setOnItemSelLsn(OnItemSelectLsn _Lsn)
    {
        mOnItemLsn = _Lsn;
    }
}
