package com.quaviro.starpic.view.recycler.holder;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

/**
 * The view cache and setters behind RecyclerViewHolder (which forwards to it) and adapter.ViewHolder
 * (which extends it). Each view is looked up once under the item's root view and kept by id.
 */
public class ViewHolderHelper {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mItemView;

    public ViewHolderHelper(View itemView) {
        mItemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * colorResId is a colour resource id, not a colour value.
     */
    public void setTextColor(int viewId, int colorResId) {
        ((TextView) getView(viewId)).setTextColor(UIUtils.getColor(colorResId));
    }

    public void setTextColorStateList(int viewId, ColorStateList colors) {
        ((TextView) getView(viewId)).setTextColor(colors);
    }

    public void setViewVisablity(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setBackGround(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setCheckBox(int viewId, boolean checked) {
        ((CompoundButton) getView(viewId)).setChecked(checked);
    }

    /**
     * A button is a TextView: text plus a background drawable resource.
     */
    public void setButton(int viewId, String text, int backgroundResId) {
        setText(viewId, text);
        setBackGround(viewId, backgroundResId);
    }

    public void setImageByUrl(int viewId, String url) {
        // Fresco names assets "asset:///", the editor's built-in logos are "assets://" paths
        ((MySimpleDraweeView) getView(viewId)).setDraweeViewUrl(url == null ? null : url.replace("assets://", "asset:///"));
    }

    public void setRoundImageByUrl(int viewId, String url) {
        ((MySimpleDraweeView) getView(viewId)).setRoundDraweeViewUrl(url);
    }

    /**
     * Plain Fresco load with the view's own hierarchy and no request options.
     */
    public void setUrl(int viewId, String url) {
        ((SimpleDraweeView) getView(viewId)).setImageURI(url == null ? null : Uri.parse(url));
    }

    /**
     * Colours the rank text (R.id.tv_rank): ranks 1 to 3 get their own colours, every other rank
     * gray. Same colours as CommonAdapter.renderRankColor.
     */
    public void renderRankColor(int rank) {
        int colorResId;
        switch (rank) {
            case 1:
                colorResId = R.color.ff9600;
                break;
            case 2:
                colorResId = R.color.ffc000;
                break;
            case 3:
                colorResId = R.color.ffd34b;
                break;
            default:
                colorResId = R.color.c9a9a9a;
                break;
        }
        setTextColor(R.id.tv_rank, colorResId);
    }
}
