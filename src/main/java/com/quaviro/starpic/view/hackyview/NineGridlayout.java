package com.quaviro.starpic.view.hackyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.quaviro.starpic.entity.SquareListEntity;
import com.quaviro.starpic.entity.TimeLineEntity;
import com.quaviro.starpic.interfacer.MyHomeTalkClickInterface;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

/**
 * Square thumbnails of up to 9 images in a grid: 1 to 3 images in one row, 4 in two rows of two,
 * 5 and 6 in two rows of three, 7 to 9 in three rows of three. A cell is a third of the width
 * less the gaps, whatever the number of images. Images past the ninth are not shown.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX_COUNT = 9;

    private final int mGap = UIUtils.dip2px(4);
    private int mRows;
    private int mColumns;

    private final ArrayList<String> mUrls = new ArrayList<String>();
    private String mType;
    // Set by setTalkIdData; the click then reports the talk id instead of the image URLs.
    private ArrayList<String> mTalkIds;
    private MyHomeTalkClickInterface mMyHomeTalkClickInterface;

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMyHomeTalkClickInterface(MyHomeTalkClickInterface myHomeTalkClickInterface) {
        mMyHomeTalkClickInterface = myHomeTalkClickInterface;
    }

    /**
     * Shows the pictures (getPicUrl) of the list. type is passed back to the click callback.
     * A tap calls onHomeTalkClick(urls, position).
     */
    public void setImagesData(ArrayList<SquareListEntity> images, String type) {
        mType = type;
        mTalkIds = null;
        mUrls.clear();
        for (int i = 0; i < images.size() && i < MAX_COUNT; i++) {
            mUrls.add(images.get(i).getPicUrl());
        }
        bindImages();
    }

    /**
     * Shows the images of a timeline entry. A tap calls onHomeTalkClick([talkId], position,
     * entry type).
     */
    public void setTalkIdData(TimeLineEntity item, long talkId) {
        setImagesData(item.getData().getImages(), item.getType());
        mTalkIds = new ArrayList<String>();
        mTalkIds.add(String.valueOf(talkId));
    }

    private void bindImages() {
        int count = mUrls.size();
        if (count <= 3) {
            mRows = count == 0 ? 0 : 1;
            mColumns = count;
        } else if (count <= 6) {
            mRows = 2;
            mColumns = count == 4 ? 2 : 3;
        } else {
            mRows = 3;
            mColumns = 3;
        }
        // Cells are kept for reuse; the ones not needed are removed.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < count) {
            MySimpleDraweeView cell = new MySimpleDraweeView(getContext(), null);
            cell.setDraweeViewScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            final int position = getChildCount();
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(position);
                }
            });
            addView(cell, generateDefaultLayoutParams());
        }
        for (int i = 0; i < count; i++) {
            MySimpleDraweeView cell = (MySimpleDraweeView) getChildAt(i);
            String url = mUrls.get(i);
            cell.setIsShowGifIdentify(url != null && url.endsWith(".gif"));
            cell.setDraweeViewUrl(url);
        }
        requestLayout();
    }

    private void onCellClick(int position) {
        if (mMyHomeTalkClickInterface == null) {
            return;
        }
        if (mTalkIds != null) {
            mMyHomeTalkClickInterface.onHomeTalkClick(mTalkIds, position, mType);
        } else {
            mMyHomeTalkClickInterface.onHomeTalkClick(new ArrayList<String>(mUrls), position);
        }
    }

    private int getCellSize(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - mGap * 2) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellSize = getCellSize(width);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = mRows == 0 ? 0 : mRows * cellSize + (mRows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellSize = getCellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int row = i / mColumns;
            int column = i % mColumns;
            int left = getPaddingLeft() + column * (cellSize + mGap);
            int top = getPaddingTop() + row * (cellSize + mGap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}
