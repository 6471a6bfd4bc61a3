/*
 * Tab strip that sits above a ViewPager. It builds one child per tab, either as text, as text with
 * a count badge, or as an image, and draws a bitmap underline that slides as pages scroll.
 * setTitles or setHomeTitles sets mItemCount and rebuilds the children. onSizeChanged stores half
 * a tab width, and the first draw subtracts half the bitmap width to fix mInitTranslationX. scroll
 * and the page listener then add whole tab widths to that base. setmViewpager attaches the pager
 * and forwards its events to the optional PageChangeListener, and titles must be set before layout
 * because the width is divided by mItemCount.
 */
package com.quaviro.starpic.view.stickyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.MessageService;
import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单滑动ViewPager的指示器
 */

public class SimpleViewPagerIndicator extends LinearLayout {
    private String[] mTitles;
    private int[] mHomeTitles;
    private int mItemCount;
    /**
     * Current x offset of the underline bitmap's left edge, in pixels.
     */
    float mTranslationX;
    ViewPager mViewPager;
    PageChangeListener onPageChangeListener;
    /**
     * -1 means the starting offset has not been computed yet. The first draw after each size
     * change fills it in.
     */
    float mInitTranslationX = -1;
    /**
     * A color resource id, resolved only while title views are built, so it must be set before
     * setTitles to take effect.
     */
    private int titleTextColor = R.color.ffffff;
    private boolean hideLine;
    /**
     * Filled only by the image-tab build; setTitleSelector reads it.
     */
    private List<View> list = new ArrayList<>();
    IndicatorItemClickListener indicatorItemClickListener;
    /**
     * Badge views indexed by tab, created only when titles are built with counts.
     */
    TextView[] numViews;
    int dp42 = UIUtils.dip2px(42);
    /**
     * Gap between the underline and the strip's bottom edge.
     */
    int dp10 = UIUtils.dip2px(10);

    public interface IndicatorItemClickListener {
        void onIndicatorItemClick(int position);
    }

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a width of 1080 with 3 tabs gives 180, the centre of the first tab.
        mTranslationX = w / 2f / mItemCount;
        // Forces the next draw to recompute the base offset for the new size.
        mInitTranslationX = -1;
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        canvas.save();
        if (!hideLine) {
            // The bitmap is decoded again on every draw and its size drives both offsets.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.indicator_selected);
            if (mInitTranslationX == -1) {
                // This runs on the first draw after each size change. It shifts left by half the bitmap so the line
                // centres under the first tab, e.g. 180 - 40/2 = 160. Every later offset adds
                // whole tab widths to this value.
                mInitTranslationX = mTranslationX -= bmp.getWidth() / 2;
                if (mViewPager != null) {
                    // Restores the selected page after a resize; in the 1080/3 example, item 2
                    // gives 160 + 360 * 2 = 880. getWidth() / mItemCount is integer division.
                    mTranslationX = mInitTranslationX + getWidth() / mItemCount * mViewPager.getCurrentItem();
                }
            }
            // Places the bitmap so its bottom sits 10dp above the view's bottom.
            canvas.translate(mTranslationX, getHeight() - bmp.getHeight() - dp10);
            canvas.drawBitmap(bmp, new Matrix(), null);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    public void scroll(int position, float offset) {
        // An offset of 0 leaves the line in place; settled positions are set by onPageSelected.
        // Position 0 with offset 0.5 gives 160 + 360 * 0.5 = 340.
        if (offset > 0) {
            // 触发点为：0 N -> N+1
            mTranslationX = mInitTranslationX + getWidth() / mItemCount * (position + offset);
        }
        invalidate();
    }

    /**
     * showNum chooses the layout with a count badge under each title.
     */
    public void setTitles(String[] titles, boolean showNum) {
        mTitles = titles;
        mItemCount = mTitles.length;
        if (showNum) {
            generateTitleAndNumView();
        } else {
            generateTitleView();
        }
    }

    public void setHomeTitles(int[] homeTitles) {
        mHomeTitles = homeTitles;
        // Each entry is a drawable resource id used as an image tab background.
        mItemCount = mHomeTitles.length;
        generateTitleImageView();
    }

    public void setHideLine(boolean hideLine) {
        this.hideLine = hideLine;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void setIndicatorItemClickListener(IndicatorItemClickListener listener) {
        indicatorItemClickListener = listener;
    }

    /**
     * Takes its length from mHomeTitles, so it only applies after setHomeTitles; exactly the
     * matching tab ends up selected.
     */
    public void setTitleSelector(int selected) {
        int count = mHomeTitles.length;
        for (int i = 0; i < count; i++) {
            View v = list.get(i);
            v.setSelected(selected == i);
        }
    }

    private void generateTitleImageView() {
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        list.clear();
        // A weight sum equal to the count, with weight 1 per child, gives every tab an equal
        // width.
        setWeightSum(mItemCount);
        for (int i = 0; i < mItemCount; i++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(VERTICAL);
            LayoutParams lp1 = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp1.weight = 1;
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(lp1);

            final ImageView iv = new ImageView(getContext());
            LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER;
            iv.setBackgroundResource(mHomeTitles[i]);
            iv.setLayoutParams(lp2);
            iv.setTag(i);
            // The first tab starts out selected.
            iv.setSelected(i == 0);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the tab index, and a click listener must be set before the
                    // first click.
                    indicatorItemClickListener.onIndicatorItemClick((int) iv.getTag());
                }
            });
            ll.addView(iv);
            this.addView(ll);
            list.add(iv);
        }
    }

    /**
     * Text tabs wrap their content and are spaced by margins: 21dp at the outer edges and 42dp
     * between tabs.
     */
    private void generateTitleView() {
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        setWeightSum(mItemCount);
        for (int i = 0; i < mItemCount; i++) {
            final TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                lp.leftMargin = UIUtils.dip2px(21);
            }
            if (i != mItemCount - 1) {
                lp.rightMargin = UIUtils.dip2px(42);
            } else {
                lp.rightMargin = UIUtils.dip2px(21);
            }
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(mTitles[i]);
            tv.setTextColor(getResources().getColor(titleTextColor));
            tv.setTextSize(13);
            tv.setTag(i);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    indicatorItemClickListener.onIndicatorItemClick((int) tv.getTag());
                }
            });
            this.addView(tv);
        }
    }

    /**
     * 生成带消息数的标题
     */
    private void generateTitleAndNumView() {
        if (getChildCount() > 0) {
            this.removeAllViews();
        }
        setWeightSum(mItemCount);
        numViews = new TextView[mItemCount];
        for (int i = 0; i < mItemCount; i++) {
            // Inflated without a parent, so the layout params are assigned here.
            final View titleNumView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_title_num_item, null);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                lp.leftMargin = UIUtils.dip2px(21);
            }
            if (i != mItemCount - 1) {
                lp.rightMargin = UIUtils.dip2px(42);
            } else {
                lp.rightMargin = UIUtils.dip2px(21);
            }
            titleNumView.setLayoutParams(lp);
            TextView titleName = (TextView) titleNumView.findViewById(R.id.title_name);
            final TextView titleNum = (TextView) titleNumView.findViewById(R.id.message_num);
            numViews[i] = titleNum;
            titleName.setText(mTitles[i]);
            titleName.setTextColor(getResources().getColor(titleTextColor));
            titleNumView.setTag(i);
            titleNumView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click reports the tab, then hides its badge and clears the shared
                    // MessageService.messageString.
                    indicatorItemClickListener.onIndicatorItemClick((int) titleNumView.getTag());
                    titleNum.setText("");
                    titleNum.setVisibility(GONE);
                    MessageService.messageString=null;
                }
            });
            this.addView(titleNumView);
        }
    }

    /**
     * Requires titles built with showNum true and an index below the tab count.
     */
    public void setTitleMessageSize(int index, int count) {
        numViews[index].setVisibility(VISIBLE);
        numViews[index].setText("" + count);
    }


    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.onPageChangeListener = pageChangeListener;
    }

    /**
     * Each call adds one more page listener to the pager. Setting pos as the current item
     * afterwards can trigger onPageSelected, which snaps the line to that tab.
     */
    public void setmViewpager(ViewPager mViewpager, final int pos) {
        this.mViewPager = mViewpager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the line exactly onto the selected tab, covering cases where scroll saw no
                // positive offset.
                mTranslationX = mInitTranslationX + getWidth() / mItemCount * (position);
                invalidate();
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });

        mViewPager.setCurrentItem(pos);
    }

    /**
     * Mirrors ViewPager's callbacks so a caller can observe page changes through the indicator.
     */
    public interface PageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels);

        void onPageSelected(int position);
    }
}
