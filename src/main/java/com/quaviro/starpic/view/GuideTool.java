package com.quaviro.starpic.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.starpic.utils.SharedPreferencesForeverHelper;

/**
 * First-run guide: lays a full-screen image over the activity until it is tapped.
 */
public class GuideTool {

    /**
     * viewId is the root view of the activity's layout; its parent is the window's content
     * FrameLayout, which gets the image on top. Tapping the image removes it and records
     * "isGuideDisplay" in the forever preferences, so the guide is shown once.
     */
    public static void setGuidImage(Activity activity, int viewId, int imageResId) {
        View view = activity.findViewById(viewId);
        final FrameLayout frameLayout = (FrameLayout) view.getParent();
        final ImageView guideImage = new ImageView(activity);
        guideImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        guideImage.setImageResource(imageResId);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeView(guideImage);
                SharedPreferencesForeverHelper.getEditor().putBoolean("isGuideDisplay", true).commit();
            }
        });
        frameLayout.addView(guideImage);
    }
}
