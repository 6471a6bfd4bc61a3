package com.quaviro.starpic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quaviro.starpic.R;
import com.quaviro.starpic.utils.UIUtils;

/**
 * SimpleDraweeView that keeps its load options (resize, GIF autoplay, listener, PNG recolouring)
 * and applies them on the next setDraweeView... call. Set the options first, then the URL.
 */
public class MySimpleDraweeView extends SimpleDraweeView {

    private ResizeOptions mResizeOptions;
    private boolean mAutoPlayAnimations = true;
    private BaseControllerListener<ImageInfo> mControllerListener;

    private boolean mIsShowGifIdentify;
    private Paint mGifBgPaint;
    private Paint mGifTextPaint;

    private boolean mIsProcessPNG2TargetColor;
    // Callers that set a colour use ececec; it is also the default.
    private int mTargetColor = UIUtils.getColor(R.color.ececec);
    // Longer side of the decoded bitmap, in px; 0 keeps the decoded size.
    private int mTargetImageSize;

    public MySimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDraweeViewUrl(String url) {
        setDraweeViewUri(url == null ? null : Uri.parse(url));
    }

    /**
     * isAutoPlayAnimations: whether an animated GIF starts playing by itself.
     */
    public void setDraweeViewUri(String url, boolean isAutoPlayAnimations) {
        mAutoPlayAnimations = isAutoPlayAnimations;
        setDraweeViewUrl(url);
    }

    public void setDraweeViewUri(Uri uri) {
        ImageRequest request = null;
        if (uri != null) {
            ImageRequestBuilder builder = ImageRequestBuilder.fromRequest(UIUtils.getDefaultImageRequest(uri, mResizeOptions));
            if (mIsProcessPNG2TargetColor || mTargetImageSize > 0) {
                builder.setPostprocessor(new TargetPostprocessor());
            }
            request = builder.build();
        }
        // No request (null URL) shows the hierarchy's placeholder/failure image.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(mAutoPlayAnimations)
                .setControllerListener(mControllerListener)
                .setOldController(getController())
                .build());
    }

    /**
     * Loads a drawable resource through a "res://" URI.
     */
    public void setDraweeViewResId(int resId) {
        setDraweeViewUri(UIUtils.getUriFromResId(resId));
    }

    public void setRoundDraweeViewUrl(String url) {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        setDraweeViewUrl(url);
    }

    public void setRoundDraweeViewUrl(String url, boolean isAutoPlayAnimations) {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        setDraweeViewUri(url, isAutoPlayAnimations);
    }

    public void setRoundDraweeViewUri(Uri uri) {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
        setDraweeViewUri(uri);
    }

    /**
     * Decode size for the next load (Fresco 0.9 resizes JPEGs only).
     */
    public void setResizeOptions(ResizeOptions resizeOptions) {
        mResizeOptions = resizeOptions;
    }

    public void setAutoPlayAnimations(boolean autoPlayAnimations) {
        mAutoPlayAnimations = autoPlayAnimations;
    }

    public void setControllerListener(BaseControllerListener<ImageInfo> controllerListener) {
        mControllerListener = controllerListener;
    }

    public void setDraweeViewScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * null removes the placeholder.
     */
    public void setPlaceholderDrawable(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    /**
     * null removes the progress bar.
     */
    public void setProgressBar(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    /**
     * Keeps the width and sets the height from the image's proportions. The layout height must be
     * wrap_content (or 0dp) for the ratio to apply. Sizes of 0 or less leave the ratio unchanged.
     */
    public void setWidthAndHeight(int width, int height) {
        if (width > 0 && height > 0) {
            setAspectRatio((float) width / height);
        }
    }

    /**
     * Sizes the view to the image: width is capped at maxWidth and the height follows the image's
     * proportions. A 1000x500 image with maxWidth 600 gives 600x300; a 400x300 one stays 400x300.
     */
    public void setMaxWidthLayoutParams(int maxWidth, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (width > maxWidth) {
            params.width = maxWidth;
            params.height = (int) ((long) height * maxWidth / width);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /**
     * Draws a small "GIF" mark in the bottom right corner.
     */
    public void setIsShowGifIdentify(boolean isShowGifIdentify) {
        if (mIsShowGifIdentify != isShowGifIdentify) {
            mIsShowGifIdentify = isShowGifIdentify;
            invalidate();
        }
    }

    /**
     * Recolours every visible pixel of an image with transparency (PNG icons) to the target
     * colour on the next load. Opaque images (JPEG) are left as they are.
     */
    public void setIsProcessPNG2TargetColor(boolean isProcessPNG2TargetColor) {
        mIsProcessPNG2TargetColor = isProcessPNG2TargetColor;
    }

    public void setmTargetColor(int targetColor) {
        mTargetColor = targetColor;
    }

    /**
     * Scales the decoded bitmap down so that its longer side is at most targetImageSize px. Unlike
     * setResizeOptions this also applies to PNGs.
     */
    public void setmTargetImageSize(int targetImageSize) {
        mTargetImageSize = targetImageSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsShowGifIdentify) {
            drawGifIdentify(canvas);
        }
    }

    private void drawGifIdentify(Canvas canvas) {
        if (mGifTextPaint == null) {
            mGifTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGifTextPaint.setColor(Color.WHITE);
            mGifTextPaint.setTextSize(UIUtils.dip2px(10));
            mGifTextPaint.setFakeBoldText(true);
            mGifBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGifBgPaint.setColor(0x99000000);
        }
        String text = "GIF";
        Rect bounds = new Rect();
        mGifTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int padding = UIUtils.dip2px(3);
        int margin = UIUtils.dip2px(4);
        float right = getWidth() - getPaddingRight() - margin;
        float bottom = getHeight() - getPaddingBottom() - margin;
        RectF bg = new RectF(right - bounds.width() - padding * 2, bottom - bounds.height() - padding * 2, right, bottom);
        canvas.drawRoundRect(bg, padding, padding, mGifBgPaint);
        canvas.drawText(text, bg.left + padding - bounds.left, bg.bottom - padding - bounds.bottom, mGifTextPaint);
    }

    /**
     * Applies the target size and the PNG recolouring, with the values current when the load
     * starts.
     */
    private class TargetPostprocessor extends BasePostprocessor {

        private final boolean recolour = mIsProcessPNG2TargetColor;
        private final int targetColor = mTargetColor;
        private final int targetSize = mTargetImageSize;

        @Override
        public String getName() {
            return "MySimpleDraweeView.TargetPostprocessor";
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            int longSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            if (targetSize <= 0 || longSide <= targetSize) {
                // copies the source, then process(Bitmap) below
                return super.process(sourceBitmap, bitmapFactory);
            }
            float scale = (float) targetSize / longSide;
            int width = Math.max(1, Math.round(sourceBitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(sourceBitmap.getHeight() * scale));
            CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(width, height);
            try {
                Bitmap dest = ref.get();
                dest.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(dest);
                canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
                if (recolour && sourceBitmap.hasAlpha()) {
                    recolour(dest);
                }
                return CloseableReference.cloneOrNull(ref);
            } finally {
                CloseableReference.closeSafely(ref);
            }
        }

        @Override
        public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
            super.process(destBitmap, sourceBitmap);
            if (recolour && sourceBitmap.hasAlpha()) {
                recolour(destBitmap);
            }
        }

        /**
         * Keeps each pixel's alpha and replaces its colour, so soft edges stay smooth.
         */
        private void recolour(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int rgb = targetColor & 0x00FFFFFF;
            for (int i = 0; i < pixels.length; i++) {
                int alpha = pixels[i] & 0xFF000000;
                if (alpha != 0) {
                    pixels[i] = alpha | rgb;
                }
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }
}
