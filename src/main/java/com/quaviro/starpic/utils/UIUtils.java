package com.quaviro.starpic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.entity.SuccessInfoModel;

/**
 * UI相关的工具类, working on the application context.
 */
public class UIUtils {
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return StarpicApp.getContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    public static int getDimens(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * dp转px, rounded
     */
    public static int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 用应用的Context填充布局, without a parent
     */
    public static View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static View inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, attachToRoot);
    }

    /**
     * 屏幕宽度减去3个16dp边距: the width of a row with a 16dp margin on the left, between
     * and on the right of two columns.
     */
    public static int getScreenWidthReduceDP16X3() {
        return Utils.getScreenWidth() - dip2px(16) * 3;
    }

    /**
     * 两列中一列的宽度: (screen width - 3 * 16dp) / 2
     */
    public static int getHalfScreenWidthReduceDP16X3() {
        return getScreenWidthReduceDP16X3() / 2;
    }

    /**
     * 屏幕宽度减去2个16dp边距: a single column with a 16dp margin on each side
     */
    public static int getScreenWidthReduceDP16X2() {
        return Utils.getScreenWidth() - dip2px(16) * 2;
    }

    /**
     * The height that goes with getScreenWidthReduceDP16X3() at the screen's aspect ratio.
     */
    public static int getScreenHeightByScreenWidthReduceDP16X3() {
        return heightByScreenRatio(getScreenWidthReduceDP16X3());
    }

    /**
     * The height that goes with getHalfScreenWidthReduceDP16X3() at the screen's aspect ratio.
     */
    public static int getScreenHeightByHalfScreenWidthReduceDP16X3() {
        return heightByScreenRatio(getHalfScreenWidthReduceDP16X3());
    }

    /**
     * The height that goes with getScreenWidthReduceDP16X2() at the screen's aspect ratio.
     */
    public static int getScreenHeightByScreenWidthReduceDP16X2() {
        return heightByScreenRatio(getScreenWidthReduceDP16X2());
    }

    private static int heightByScreenRatio(int width) {
        return (int) ((long) width * Utils.getScreenHeight() / Utils.getScreenWidth());
    }

    /**
     * 默认的图片层级: fades the image in over a light grey placeholder.
     */
    public static GenericDraweeHierarchy getDefaultGenericDraweeHierarchy() {
        return new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(new ColorDrawable(getColor(R.color.ececec)))
                .build();
    }

    /**
     * 默认的图片请求, decoded at the given size
     */
    public static ImageRequest getDefaultImageRequest(Uri uri, ResizeOptions options) {
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(options)
                .build();
    }

    /**
     * 默认的图片Controller for view, reusing its current controller and playing animations.
     */
    public static AbstractDraweeController getDefaultDraweeControllerBuilder(ImageRequest request, SimpleDraweeView view) {
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build();
    }

    /**
     * 资源图片的Uri for Fresco: res://包名/资源id
     */
    public static Uri getUriFromResId(int resId) {
        return Uri.parse("res://" + getContext().getPackageName() + "/" + resId);
    }

    /**
     * 在主线程执行
     */
    public static void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 用应用的Context启动Activity, so it starts in a new task when none is running.
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 带动画启动Activity: animType 0 fades in, any other value slides in from the bottom.
     */
    public static void startActivityWithAnimation(Activity activity, Intent intent, int animType) {
        activity.startActivity(intent);
        if (animType == 0) {
            activity.overridePendingTransition(R.anim.ac_transition_fade_in, R.anim.ac_transition_fade_out);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKe(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * 提示操作成功: the "message" of a SuccessInfoModel answer, or a general success text.
     */
    public static void showSuccessMessage(String response) {
        SuccessInfoModel model = JSON.parseObject(response, SuccessInfoModel.class);
        if (model != null && !TextUtils.isEmpty(model.message)) {
            ToastUtils.showToast(model.message);
        } else {
            ToastUtils.showToast("操作成功");
        }
    }
}
