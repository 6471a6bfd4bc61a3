/*
 * Shows the guide images full-screen in a ViewPager built in code, with no layout file. Each page
 * is a new ImageView, and only the last page leads on. Tapping it opens LoginHomeActivity and
 * finishes this screen, so going back does not return to the guide.
 */
package com.quaviro.starpic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.starpic.R;

/**
 * 引导页, shown on the first start before the login page. The pages are swiped through; a tap on
 * the last one opens LoginHomeActivity, which marks the guide as seen (isVideoDisplay).
 */
public class LogoFristActivity extends BaseActivity {

    /**
     * The pages follow this order, and the last entry is the page that leads to login.
     */
    private int[] guideImages = {R.drawable.guide_start, R.drawable.guide_icon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new GuidePagerAdapter());
        setContentView(viewPager);
    }

    private void enterLogin() {
        startActivity(new Intent(this, LoginHomeActivity.class));
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(LogoFristActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(guideImages[position]);
            // With two images, position 1 is the last page and the only one with a click listener;
            // earlier pages can only be swiped.
            if (position == guideImages.length - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterLogin();
                    }
                });
            }
            // The view is returned as the page key, so isViewFromObject's identity check and
            // destroyItem's cast both rely on it.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
