/*
 * Grid adapter for paster logo backgrounds. Each row loads a bundled asset image chosen by
 * position and sets MySimpleDraweeView's PNG target-color processing with a fixed color. The
 * PasterItem list decides only how many rows exist, while each row's image depends on its
 * position. refreshIndicator stores selectedPos and redraws, but getView does not read
 * selectedPos.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.starpic.R;
import com.quaviro.starpic.editpic.entity.PasterItem;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

public class KuaiTieAdapter extends BaseAdapter {
    private int selectedPos = 0; //默认选中的项

    private ArrayList<PasterItem> list;

    private Context wContext;

    public KuaiTieAdapter(Context context) {
        this.wContext = context;
    }


    /**
     * Stores the reference without notifying; the grid updates on the next refresh.
     */
    public void setList(ArrayList<PasterItem> list) {
        this.list = list;
    }

    public void refreshIndicator(int selectedPos){
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
       // A null or empty list gives 0 rows.
       return list == null || list.size() == 0 ? 0 : list.size();
    }

    @Override
    public PasterItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndicatorItem holder;
        // Only new rows inflate the layout and cache the image view; recycled rows take the holder
        // from the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(wContext).inflate(R.layout.item_edit_photo_logo,parent,false);
            holder = new IndicatorItem();
            holder.imgTop = (MySimpleDraweeView) convertView.findViewById(R.id.img_color);

            convertView.setTag(holder);
        }else {
            holder = (IndicatorItem) convertView.getTag();
        }

        //按位置加载assets中对应的图片
        int index = position+1;
        holder.imgTop.setmTargetColor(UIUtils.getColor(R.color.ececec));
        holder.imgTop.setIsProcessPNG2TargetColor(true);
        // Asset names are numbered from 1: position 0 loads logo_bg_1.png and position 4 loads
        // logo_bg_5.png, so there must be one asset per row.
        holder.imgTop.setDraweeViewUrl("asset:///kuaitie_img/logo_bg_"+index+".png");

        return convertView;
    }


   static class IndicatorItem{
        public MySimpleDraweeView imgTop;
    }

}
