/*
 * Hosts a ViewPager of editor recommendations with a page indicator, sizing the pager for two rows
 * of square images. Data arrives through setViewPagerData, which creates the adapter once and
 * later only swaps its list. Each call then refreshes the indicator from the adapter's page count.
 */
package com.quaviro.starpic.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.EditorRecAdapter;
import com.quaviro.starpic.entity.lick.Recommend;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.Utils;

import java.util.List;

public class EditorRecommendView extends RelativeLayout {

    private TextView tvIndicator;
    private EditorRecAdapter mAdapter;
    private ViewPager mViewePager;
    private int viewPagerPageCount;
    /**
     * Three columns with four gaps. For a 1080px screen and a 30px gap, (1080 - 120) / 3 = 320px
     * per image. The field is static, so it is computed once when the class loads.
     */
    private static int imgSize = (Utils.getScreenWidth() - UIUtils.getDimens(R.dimen.attention_head_rec_item_pbl) * 4) / 3;
    /**
     * Two image rows plus 64dp converted to pixels.
     */
    private static int viewPagerHeight = UIUtils.dip2px(64)+imgSize*2;

    /**
     * When built from code, nothing is inflated and the fields stay null.
     */
    public EditorRecommendView(Context context) {
        super(context);
    }

    public EditorRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UIUtils.inflate(R.layout.editor_recommend_view, this, true);
        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
        mViewePager = (ViewPager) findViewById(R.id.vp_editor_rec);
        initViewPagerHeight();
        mViewePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
            @Override
            public void onPageSelected(int arg0) {
                tvIndicator.setText(UIUtils.getString( R.string.attention_indicator_txt, mViewePager.getCurrentItem() + 1,viewPagerPageCount));
            }
			
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
				
            }
			
            @Override
            public void onPageScrollStateChanged(int arg0) {
				
            }
        });
    }

    private void initViewPagerHeight() {
        LayoutParams layoutParams = (LayoutParams) mViewePager.getLayoutParams();
        layoutParams.height = viewPagerHeight;
        mViewePager.setLayoutParams(layoutParams);
    }

    /**
     * The first call creates the adapter with the shared image size, and later calls reuse it and
     * only replace the list. The indicator then shows the one-based current page against the new
     * count.
     */
    public void setViewPagerData(List<Recommend> list) {
        if (mAdapter == null) {
            mAdapter = new EditorRecAdapter(list, imgSize);
            mViewePager.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
        viewPagerPageCount = mAdapter.getCount();
        tvIndicator.setText(UIUtils.getString(R.string.attention_indicator_txt, mViewePager.getCurrentItem() + 1, viewPagerPageCount));

    }
}
