package com.quaviro.starpic.adapter;

import android.content.Context;

import com.quaviro.starpic.entity.lick.HotLickInfo;

/**
 * Binds HotLickInfo items with the caller's row layout, but convert sets nothing, so rows show the
 * layout as inflated.
 */
public class ExclusiveOrginalWaterFallAdapter extends CommonAdapter<HotLickInfo> {
    public ExclusiveOrginalWaterFallAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, HotLickInfo item) {
    }
}
