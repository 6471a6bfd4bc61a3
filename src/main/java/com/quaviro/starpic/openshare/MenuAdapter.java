package com.quaviro.starpic.openshare;

import android.app.Activity;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;

import java.util.List;

/**
 * Cells of the share menu grid: the entry's icon above its name. Uses the same cell layout as the
 * share grid of ShareDialog.
 */
public class MenuAdapter extends CommonAdapter<MenuInfo> {

    public MenuAdapter(Activity activity, List<MenuInfo> menuInfos) {
        super(activity, R.layout.item_single_one_pic);
        setmDatas(menuInfos);
    }

    @Override
    public void convert(ViewHolder helper, MenuInfo item) {
        helper.setImageResource(R.id.id_public_item_pic, item.imgsrc);
        helper.setText(R.id.id_public_item_tv, mContext.getString(item.menuName));
    }
}
