package com.quaviro.starpic.editpic.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.starpic.R;
import com.quaviro.starpic.editpic.entity.Constant;

/**
 * Main bar of the edit screen: the logo tab, the sticker (pager) tab and the button that shows or
 * hides the expanded bar. Clicks are reported as wHandler messages, so setwHandler must be called
 * before any click.
 */
public class EditBottomMainUi extends LinearLayout implements View.OnClickListener {

    private Handler wHandler;
    private View imgShow;

    public EditBottomMainUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_edit_main_ui, this);
        findViewById(R.id.img_bottom_main_logo).setOnClickListener(this);
        findViewById(R.id.img_bottom_main_pager).setOnClickListener(this);
        imgShow = findViewById(R.id.img_bottom_main_show);
        imgShow.setOnClickListener(this);
    }

    public void setwHandler(Handler wHandler) {
        this.wHandler = wHandler;
    }

    /**
     * Background of the show/hide button, telling whether the expanded bar is open.
     */
    public void setShowEditBg(int resId) {
        imgShow.setBackgroundResource(resId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_bottom_main_logo) {
            wHandler.sendEmptyMessage(Constant.MSG_EDIT_TO_WATERMARK);
        } else if (id == R.id.img_bottom_main_pager) {
            wHandler.sendEmptyMessage(Constant.MSG_EDIT_TO_TEXT);
        } else if (id == R.id.img_bottom_main_show) {
            wHandler.sendEmptyMessage(Constant.MSG_EDIT_TO_SHOW_OR_HIDE_BOTTOM);
        }
    }
}
