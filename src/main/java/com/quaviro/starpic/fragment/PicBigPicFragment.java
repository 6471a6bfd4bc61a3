package com.quaviro.starpic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.entity.PicFormat;

/**
 * 查看大图的一页: one picture, fitted to the screen. The pictures come in scaled sizes
 * (_320x0, _640x0); showBigPic loads the original (_0x0) in their place. The urls and views arrays
 * are shared by all pages of the pager, each page keeping its own slot.
 */
public class PicBigPicFragment extends Fragment {
    private View[] imageViews;
    private String[] urls;
    private int position;

    private OnPicTypeListener onPicTypeListener;
    private OnPicClickListener onPicClickListener;

    /** 图片尺寸类型回调: whether a bigger size than the one shown exists */
    public interface OnPicTypeListener {
        void onPicType320x0();

        void onPicType640x0();

        void onPicType0x0();
    }

    /** 点击图片 */
    public interface OnPicClickListener {
        void onPicClick();
    }

    public static PicBigPicFragment create(View[] imageViews, String[] urls, String url, int position) {
        PicBigPicFragment fragment = new PicBigPicFragment();
        fragment.imageViews = imageViews;
        fragment.urls = urls;
        fragment.position = position;
        urls[position] = url;
        return fragment;
    }

    public void setOnPicTypeListener(OnPicTypeListener listener) {
        onPicTypeListener = listener;
    }

    public void setOnPicClickListener(OnPicClickListener listener) {
        onPicClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SimpleDraweeView draweeView = new SimpleDraweeView(getActivity(),
                new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build());
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPicClickListener != null) {
                    onPicClickListener.onPicClick();
                }
            }
        });
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(urls[position])
                .setAutoPlayAnimations(true)
                .build());
        imageViews[position] = draweeView;
        return draweeView;
    }

    /**
     * The pager marks its current page visible; that page reports its size type.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && urls != null) {
            processPicType();
        }
    }

    /**
     * 判断当前图片的尺寸类型 and tell the listener. A URL without a scaled size counts as the
     * original.
     */
    public void processPicType() {
        if (onPicTypeListener == null) {
            return;
        }
        String url = getUrl();
        if (url != null && url.contains(PicFormat.PIC_TYPE_320_0)) {
            onPicTypeListener.onPicType320x0();
        } else if (url != null && url.contains(PicFormat.PIC_TYPE_640_0)) {
            onPicTypeListener.onPicType640x0();
        } else {
            onPicTypeListener.onPicType0x0();
        }
    }

    /**
     * 显示原图 of the page at position, keeping the scaled picture on screen until the original
     * has loaded.
     */
    public void showBigPic(int position) {
        String url = urls[position];
        String bigUrl = url.replace(PicFormat.PIC_TYPE_320_0, PicFormat.PIC_TYPE_0_0)
                .replace(PicFormat.PIC_TYPE_640_0, PicFormat.PIC_TYPE_0_0);
        urls[position] = bigUrl;
        SimpleDraweeView draweeView = (SimpleDraweeView) imageViews[position];
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(url))
                .setImageRequest(ImageRequest.fromUri(bigUrl))
                .setOldController(draweeView.getController())
                .setAutoPlayAnimations(true)
                .build());
        processPicType();
    }

    /**
     * 当前显示的图片地址 (the original once showBigPic has run)
     */
    public String getUrl() {
        return urls[position];
    }
}
