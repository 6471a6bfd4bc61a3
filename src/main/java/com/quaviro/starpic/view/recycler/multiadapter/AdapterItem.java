/*
 * Describes one row kind: its layout resource and how it binds a model into a holder.
 */
package com.quaviro.starpic.view.recycler.multiadapter;

import android.support.annotation.LayoutRes;

public interface AdapterItem<T extends AdapterModel> {

    @LayoutRes
    int getLayoutResId();

    void initViews(ViewHolder holder, T model, int position);
}
