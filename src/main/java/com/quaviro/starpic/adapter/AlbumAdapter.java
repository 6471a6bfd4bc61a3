package com.quaviro.starpic.adapter;

import android.content.Context;
import android.view.View;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.AlbumItem;

import java.util.ArrayList;

/**
 * The user's albums to upload into (SelectUploadFolderActivity). Row 0 is always the "no album"
 * choice, the albums follow from row 1, so getItem(position) is the album shown at that row.
 * Uses the album row of MovePicActivity (cover, title, picture count).
 */
public class AlbumAdapter extends CommonAdapter<AlbumItem> {

    private final AlbumItem mNoAlbum = new AlbumItem();

    public AlbumAdapter(Context context) {
        super(context, R.layout.item_move_pic_listview);
        mDatas.add(mNoAlbum);
    }

    /**
     * Replaces the albums; the "no album" row stays first. The list is kept, not copied.
     */
    public void updateAdapter(ArrayList<AlbumItem> albums) {
        albums.add(0, mNoAlbum);
        setmDatas(albums);
    }

    @Override
    public void convert(ViewHolder helper, AlbumItem item) {
        if (item == mNoAlbum) {
            helper.setViewVisablity(R.id.item_pic, View.INVISIBLE);
            helper.setViewVisablity(R.id.item_count_tv, View.GONE);
            helper.setText(R.id.item_topic_tv, "无（暂时不建图册）");
        } else {
            helper.setViewVisablity(R.id.item_pic, View.VISIBLE);
            helper.setViewVisablity(R.id.item_count_tv, View.VISIBLE);
            helper.setImageByUrl(R.id.item_pic, item.getCover());
            helper.setText(R.id.item_topic_tv, item.getTitle());
            helper.setText(R.id.item_count_tv, mContext.getResources().getString(R.string.hot_search_placeholder_tag, item.getPicCount()));
        }
    }
}
