/*
 * Single-wheel picker dialog. The caller supplies the strings through updateDatas, then shows the
 * dialog; onCreate builds the wheel, whose inner adapter reads the dialog's listDatas. Confirm
 * reports the selected string and the stored positon to the listener, then dismisses; cancel only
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

public class WheelViewDialog extends Dialog implements View.OnClickListener
{

    /**
     * Strings shown on the wheel; they must be set through updateDatas before onCreate, because
     * TypeAdapter copies this reference when it is built and getItemsCount reads its length.
     */
    private String[] listDatas;

    private Context mContext;
    /**
     * Passed back unchanged on confirm; it stays at -10 unless setPositon is called, and it is not
     * the wheel's selected index.
     */
    private int positon = -10;
    private WheelView mSelWhellView;
    private TypeAdapter mTypeAdapter;

    public interface OnItemSelectLsn
    {
        public void onItemSel(String name, int position);
    }

    private OnItemSelectLsn mOnItemLsn;

    public WheelViewDialog(Context context, int theme)
    {
        super(context, theme);
        mContext = context;
    }

    /**
     * Before onCreate this only stores the array, which the adapter picks up when it is created;
     * after onCreate it also refreshes the adapter, selects item 1 and sets the adapter on the
     * wheel again, so the new strings are drawn.
     */
    public void updateDatas(String[] listDatas)
    {
        this.listDatas = listDatas;
        if (mSelWhellView != null)
        {
            mTypeAdapter.updateTypeData();
            mSelWhellView.setCurrentItem(1);
            mSelWhellView.setViewAdapter(mTypeAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_select_type);
        this.findViewById(R.id.cancel_sel).setOnClickListener(this);
        this.findViewById(R.id.confirm_sel).setOnClickListener(this);
        initView();
    }

    private void initView()
    {
        mSelWhellView = (WheelView) findViewById(R.id.search_type_wheelview);
        mTypeAdapter = new TypeAdapter(mContext);
        mSelWhellView.setVisibleItems(4);
        mSelWhellView.setWheelBackground(R.drawable.wheel_bg_holo);
        mSelWhellView.setWheelForeground(R.drawable.wheel_val_holo);
        mSelWhellView.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        mSelWhellView.setViewAdapter(mTypeAdapter);
        // Item 2 is selected when the dialog first opens; updateDatas later resets the selection
        // to item 1.
        mSelWhellView.setCurrentItem(2);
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
                    // The reported name is the text of the wheel's current item; the second
                    // argument is positon, whatever setPositon last stored.
                    mOnItemLsn.onItemSel(mTypeAdapter.getItemText(mSelWhellView.getCurrentItem()).toString(), positon);
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * As an inner class it reads the dialog's listDatas directly; types is only a copy of that
     * reference, taken at construction and again in updateTypeData.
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

        /**
         * Must run whenever listDatas is replaced, or the wheel keeps counting and showing the old
         * array.
         */
        public void updateTypeData()
        {
            types = listDatas;
        }
    }

    public void setPositon(int positon)
    {
        this.positon = positon;
    }

    public void setOnItemSelLsn(OnItemSelectLsn _Lsn)
    {
        mOnItemLsn = _Lsn;
    }
}
