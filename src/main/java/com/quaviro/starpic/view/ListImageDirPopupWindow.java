/*
 * Builds a focusable popup around a caller's content view and binds a DirAdapter to its list. The
 * adapter reads mDatas on every call, so setDatas only swaps the reference and notifies. Each row
 * is made in code by a DirHolder, which the row keeps as its tag for reuse, and the cover is
 * loaded through Fresco, decoded at the cover size. The item click listener maps the row position
 * straight back into mDatas.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片文件夹选择弹窗
 * <p>
 * Lists the folders built by MediaDataBuilder (one list of FileItem per folder) with the first
 * picture as cover, the folder name and the picture count. A tap hands the folder's list to
 * OnImageDirSelected. The rows go into the first ListView of the content view; a content view
 * without one gets a ListView added.
 */
public class ListImageDirPopupWindow extends PopupWindow {
    /**
     * One inner list per folder, in the order the rows show; a null list shows no rows.
     */
    private ArrayList<ArrayList<FileItem>> mDatas;
    private OnImageDirSelected mImageDirSelected;
    private DirAdapter mAdapter;
    private Context mContext;

    public ListImageDirPopupWindow(int width, int height, ArrayList<ArrayList<FileItem>> datas, View convertView) {
        // The last argument makes the popup focusable, so it takes key events while shown.
        super(convertView, width, height, true);
        mContext = convertView.getContext();
        mDatas = datas;
        // A background is needed for a tap outside or the back key to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchable(true);
        setOutsideTouchable(true);

        ListView listView = findListView(convertView);
        // Adding the ListView casts the content view to ViewGroup, so a content view without a
        // ListView has to be a ViewGroup.
        if (listView == null) {
            listView = new ListView(mContext);
            ((ViewGroup) convertView).addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only a content view with no background of its own gets white, since the popup's own
        // background is the transparent color 0.
        if (convertView.getBackground() == null) {
            convertView.setBackgroundColor(0xffffffff);
        }
        mAdapter = new DirAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    // The position indexes the current mDatas, the same list the adapter drew the
                    // rows from.
                    mImageDirSelected.selected(mDatas.get(position));
                }
            }
        });
    }

    /**
     * Depth-first search of the view itself and then each child in order, so the first ListView in
     * layout order is used.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView listView = findListView(group.getChildAt(i));
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    /**
     * 更新文件夹数据
     */
    public void setDatas(ArrayList<ArrayList<FileItem>> datas) {
        mDatas = datas;
        // The adapter reads mDatas on each call, so notifying is enough to redraw with the new
        // list; null gives an empty list.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
        mImageDirSelected = imageDirSelected;
    }

    private class DirAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public ArrayList<FileItem> getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirHolder holder;
            // A new row builds its views once and stores the holder in its tag; a recycled row
            // reuses both.
            if (convertView == null) {
                holder = new DirHolder();
                convertView = holder.build();
                convertView.setTag(holder);
            } else {
                holder = (DirHolder) convertView.getTag();
            }
            ArrayList<FileItem> folder = getItem(position);
            // An empty folder clears the name and cover; otherwise a recycled row would still show
            // the previous folder's values.
            if (folder.size() > 0) {
                FileItem first = folder.get(0);
                String parentPath = first.getParent();
                // The folder name is the last segment of the first file's parent path; a path with
                // no separator is shown whole, because lastIndexOf gives -1.
                holder.name.setText(parentPath.substring(parentPath.lastIndexOf(File.separator) + 1));
                // Decoding is resized to the cover size, and the old controller is passed on so
                // that a recycled view's request is replaced.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(first.getFilePath()))
                        .setResizeOptions(new ResizeOptions(holder.coverSize, holder.coverSize))
                        .build();
                holder.cover.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.cover.getController())
                        .setImageRequest(request)
                        .build());
            } else {
                holder.name.setText("");
                holder.cover.setController(null);
            }
            holder.count.setText(folder.size() + "张");
            return convertView;
        }
    }

    /**
     * 文件夹行：封面、名称、图片数
     */
    private class DirHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView count;
        /**
         * Cover width and height in pixels, set in build and used for the resize request in
         * getView.
         */
        int coverSize;

        View build() {
            // Padding and cover size come from UIUtils.dip2px of 10 and 72; the text column's left
            // gap and the count's top gap derive from that padding.
            int padding = UIUtils.dip2px(10);
            coverSize = UIUtils.dip2px(72);
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            cover = new SimpleDraweeView(mContext);
            cover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));

            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding * 2, 0, 0, 0);
            name = new TextView(mContext);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(0xff333333);
            name.setSingleLine();
            texts.addView(name);
            count = new TextView(mContext);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            count.setTextColor(0xff999999);
            count.setPadding(0, padding / 2, 0, 0);
            texts.addView(count);
            // A zero width with weight 1 lets the text column take the space left beside the
            // cover, so long names are cut to one line there.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return row;
        }
    }

    /**
     * 文件夹选中回调
     */
    public interface OnImageDirSelected {
        /**
         * Receives the tapped folder's own inner list from mDatas, not a copy.
         */
        void selected(ArrayList<FileItem> folder);
    }
}
