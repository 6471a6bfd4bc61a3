/*
 * Thumbnail strip adapter for FileItem entries. Each row shows the file's image decoded at reduced
 * size, a selection mark on the row whose position equals selectedPos, and a GIF badge when the
 * item's true path is a GIF. setList stores the list without refreshing, while refreshIndicator
 * moves the selection and redraws. Rows are recycled through an IndicatorItem holder kept in the
 * view tag.
 */
package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.quaviro.starpic.R;
import com.quaviro.starpic.editpic.util.PhotoUtil;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

public class EditIndicatorAdapter extends BaseAdapter {
    /**
     * Starts at the first row and changes only through refreshIndicator.
     */
    private int selectedPos = 0; //默认选中的项

    private ArrayList<FileItem> list;

    private Context wContext;

    public EditIndicatorAdapter(Context context) {
        this.wContext = context;
    }


    /**
     * Stores the reference only; nothing is redrawn until a notify such as refreshIndicator.
     */
    public void setList(ArrayList<FileItem> list) {
        this.list = list;
    }

    public void refreshIndicator(int selectedPos){
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
       // A null list yields zero rows, so no row is requested before setList.
       return list == null ? 0 : list.size();
    }

    @Override
    public FileItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndicatorItem holder;
        // Child views are looked up once per new row and cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null){
            convertView = LayoutInflater.from(wContext).inflate(R.layout.item_edit_pic_indicator,parent,false);
            holder = new IndicatorItem();
            holder.imageView = (MySimpleDraweeView) convertView.findViewById(R.id.img_photo);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.gifImg = (ImageView) convertView.findViewById(R.id.gif_icon);
            convertView.setTag(holder);
        }else {
            holder = (IndicatorItem) convertView.getTag();
        }

       // Both branches set visibility so a recycled row never keeps the mark from its previous
       // position.
       if(selectedPos ==position){
           holder.selectImg.setVisibility(View.VISIBLE);
       }else {
           holder.selectImg.setVisibility(View.GONE);
       }

        // The GIF check uses getTruePath, while the image itself loads from getFilePath.
        if(!PhotoUtil.isGIF(getItem(position).getTruePath())){
            holder.gifImg.setVisibility(View.GONE);
        }else {
            holder.gifImg.setVisibility(View.VISIBLE);
        }
        // Autoplay is off and decoding is capped at 100x100, so GIF thumbnails stay still and
        // small.
        holder.imageView.setAutoPlayAnimations(false);
        holder.imageView.setResizeOptions(new ResizeOptions(100,100));
        holder.imageView.setDraweeViewUrl(list.get(position).getFilePath());

        return convertView;
    }


   static class IndicatorItem{
        public MySimpleDraweeView imageView;
        public ImageView selectImg;
        public ImageView gifImg;
    }

}
