/*
 * Horizontal tab bar whose columns each stack an image over a title, with a bitmap marker drawn
 * beneath that tracks a ViewPager. setViewPageTitles builds equal-width columns, and taps on a
 * column, its image or its title report that index to IndicatorItemClickListener. setmViewpager
 * makes the pager's scroll callbacks drive scroll, which moves the marker, and passes every pager
 * event on to an optional PageChangeListener. The marker's start is set in onSizeChanged and fixed
 * on the first draw, and a scroll that arrives earlier is stored and applied then.
 */
package com.quaviro.starpic.view.dynamicviewpageritem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchViewPagerIndicator extends LinearLayout
{

    private int mItemCount;
    float mTranslationX;
    /**
     * -1 means the first draw has not yet fixed the marker's start for the first tab.
     */
    float mInitTranslationX = -1;
    /**
     * Last position plus offset passed to scroll, or -1 before any scroll.
     */
    private float mScrollPosition = -1;

    private int[] mHomeTitles;
    private String[] mTitles;
    ViewPager mViewPager;
    PageChangeListener onPageChangeListener;
    private int titleTextColor = R.color.ffffff;
    private int lineFlag;
    private boolean hideLine;
    private List<View> list = new ArrayList<View>();
    private List<TextView> titleList = new ArrayList<>();
    IndicatorItemClickListener indicatorItemClickListener;

    public interface IndicatorItemClickListener
    {
        void onIndicatorItemClick(int position);
    }

    public interface PageChangeListener
    {
        void onPageScrolled(int position, float offset, int pixelsOffset);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public SearchViewPagerIndicator(Context context)
    {
        this(context, null);
    }

    public SearchViewPagerIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The marker starts at the centre of the last tab when lineFlag is 2, otherwise at the
        // centre of the first. With w 1000 and 4 tabs, that is 875 or 125.
        if (lineFlag == 2)
        {
            // 指示器的初始位置
            mTranslationX = w - w / 2.0f / mItemCount;
        } else
        {
            mTranslationX = w / 2.0f / mItemCount;
        }

    }

    int dp42 = UIUtils.dip2px(42);
    int dp10 = UIUtils.dip2px(10);

    /**
     * 绘制指示器
     */
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();

        if (!hideLine)
        {
            // The marker bitmap is decoded again on every draw.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.indicator_selected);
            // Only the first draw runs this. It shifts left by half the bitmap so the marker is
            // centred, then keeps the start for the first tab.
            if (mInitTranslationX == -1)
            {
                if (lineFlag == 2)
                {
                    mTranslationX -= bmp.getWidth() / 2;
                    // This mirrors the last-tab position back to the first tab. With w 1000, 4
                    // tabs and bitmap 40, mTranslationX becomes 855 and the start is 1000 - 855 -
                    // 40 = 105.
                    mInitTranslationX = getWidth() - mTranslationX - bmp.getWidth();
                } else
                {
                    mTranslationX -= bmp.getWidth() / 2;
                    mInitTranslationX = mTranslationX;
                }
                // This applies a scroll that came before the first draw, using the same tab step
                // as scroll.
                if (mScrollPosition != -1)
                {
                    mTranslationX = mInitTranslationX + getWidth() / mItemCount * mScrollPosition;
                }

            }

            // The marker sits 10dp above the bottom edge.
            canvas.translate(mTranslationX, getHeight() - bmp.getHeight() - dp10);
            canvas.drawBitmap(bmp, new Matrix(), null);
            canvas.restore();
        }

        // The marker is drawn before the children, so the columns paint over it.
        super.dispatchDraw(canvas);

    }

    /**
     * 滚动指示器
     */
    public void scroll(int position, float offset)
    {
        // Stored even before the first draw, so dispatchDraw can apply it once the start is known.
        mScrollPosition = position + offset;
        if (mInitTranslationX != -1)
        {
            // getWidth() / mItemCount is integer division, so 1000px over 3 tabs moves 333px per
            // page; position 1 at offset 0.5 puts the bitmap at start + 499.5. Before the first
            // draw only the position is stored.
            mTranslationX = mInitTranslationX + getWidth() / mItemCount
                    * mScrollPosition;
        }
        // 重绘
        invalidate();
    }

    public void setViewPageTitles(int[] titles, String[] texts)
    {
        this.mHomeTitles = titles;
        // The count from the images is overwritten by the count from the texts. Both arrays must
        // be at least that long, and setTitleSelector needs them equal.
        this.mItemCount = titles.length;
        this.mTitles = texts;
        this.mItemCount = mTitles.length;
        generateTitleImageView();
    }

    public void setHideLine(boolean hideLine)
    {
        this.hideLine = hideLine;
    }

    public void setIndicatorItemClickListener(
            IndicatorItemClickListener indicatorItemClickListener)
    {
        this.indicatorItemClickListener = indicatorItemClickListener;
    }

    /**
     * Marks the column at posiout as selected and colours its title with the selected colour.
     * Every other title gets the grey colour.
     */
    public void setTitleSelector(int posiout)
    {
    	int len = mHomeTitles.length;
        for (int i = 0; i < len; i++)
        {
            View view = list.get(i);
            view.setSelected(posiout == i);
            if (posiout == i)
            {
                titleList.get(i).setTextColor(getContext().getResources().getColor(R.color.ffe707));
            } else
            {
                titleList.get(i).setTextColor(getContext().getResources().getColor(R.color.c7f7f7f));
            }
        }
    }

    /**
     * 生成标题视图
     */

    private void generateTitleImageView()
    {
        // Children and both lists are cleared, so calling setViewPageTitles again rebuilds the bar
        // instead of appending.
        if (getChildCount() > 0)
            this.removeAllViews();
        list.clear();
        titleList.clear();
        // A weight sum equal to the tab count, with each column at width 0 and weight 1, makes the
        // columns equal. This matches the getWidth() / mItemCount step used to move the marker.
        this.setWeightSum(mItemCount);
        for (int i = 0; i < mItemCount; i++)
        {
            LinearLayout ll;
            ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lp1.weight = 1;
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(lp1);
            ImageView iv = new ImageView(getContext());
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.CENTER;
            iv.setBackgroundResource(mHomeTitles[i]);
            iv.setLayoutParams(lp2);
            iv.setTag(i);
            // Each image, title and column carries its index as a tag. A tap reports it, so the
            // click listener must be set before any tap.
            iv.setOnClickListener((View v) -> indicatorItemClickListener.onIndicatorItemClick((Integer) iv.getTag()));
            ll.addView(iv);
            TextView mTextView = new TextView(getContext());
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.gravity = Gravity.CENTER;
            // A negative top margin in pixels pulls the title up against the image.
            lp3.topMargin = -8;
            mTextView.setLayoutParams(lp3);

            // The dimension is already in pixels and is passed with COMPLEX_UNIT_PX, so it is not
            // scaled a second time.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
            mTextView.setText(mTitles[i]);
            mTextView.setTextColor(getResources().getColor(R.color.a7a7a7));

            // The colour set last, from titleTextColor, is the one the title shows until
            // setTitleSelector changes it.
            mTextView.setTextColor(getResources().getColor(titleTextColor));
            mTextView.setTag(i);
            mTextView.setOnClickListener((View v) -> indicatorItemClickListener.onIndicatorItemClick((Integer) mTextView.getTag()));
            titleList.add(mTextView);
            ll.addView(mTextView);

            ll.setTag(i);
            ll.setOnClickListener((View v) -> indicatorItemClickListener.onIndicatorItemClick((Integer) ll.getTag()));
            addView(ll);
            list.add(ll);
        }
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener)
    {
        this.onPageChangeListener = pageChangeListener;
    }

    /**
     * slideTab 和 viewpager联动
     *
     * @param mViewpager
     * @param pos
     */
    public void setmViewpager(ViewPager mViewpager, int pos)
    {
        this.mViewPager = mViewpager;
        // This takes the pager's single page-change listener slot. Any listener the caller needs
        // goes through setOnPageChangeListener instead.
        this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                if (onPageChangeListener != null)
                {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // 滚动标题栏
                scroll(position, positionOffset);

                if (onPageChangeListener != null)
                {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                if (onPageChangeListener != null)
                {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The listener is installed first, so any scroll callbacks from this jump already reach
        // scroll.
        this.mViewPager.setCurrentItem(pos);
    }

}
