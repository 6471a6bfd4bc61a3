package com.quaviro.starpic.editpic.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One element of a template layer. The element draws into its own bitmap of wWidth x wHeight;
 * wMatrix places that bitmap on the photo (position, scale and rotation), so the element's
 * corners (0, 0) .. (wWidth, wHeight) map through wMatrix to canvas coordinates.
 */
public abstract class TElement {
    public float wWidth, wHeight;
    public Matrix wMatrix = new Matrix();
    /**
     * Size of the photo the element was built for.
     */
    protected float wParentW, wParentH;
    protected boolean canClose, canRotate, canScale, canMove, canEdit;
    protected WMTemplate.ItemBaseTP itemBaseTP;
    protected Bitmap bitmap;
    /**
     * init is false until the bitmap has been built; needRefresh asks getDrawBitmap to redraw it.
     */
    protected boolean init = false;
    protected boolean needRefresh = false;

    public TElement(float wWidth, float wHeight, float parentW, float parentH, boolean canClose,
                    boolean canRotate, boolean canScale, boolean canMove, boolean canEdit) {
        this.wWidth = wWidth;
        this.wHeight = wHeight;
        this.wParentW = parentW;
        this.wParentH = parentH;
        this.canClose = canClose;
        this.canRotate = canRotate;
        this.canScale = canScale;
        this.canMove = canMove;
        this.canEdit = canEdit;
    }

    /**
     * 获取绘制用的bitmap，需要时先生成
     */
    public abstract Bitmap getDrawBitmap();

    public abstract void initBitmap();

    public abstract void refreshBitmap();

    /**
     * Draws the element's bitmap at its place. A bitmap that could not be built is skipped.
     */
    public void draw(Canvas canvas, Paint paint) {
        Bitmap drawBitmap = getDrawBitmap();
        if (drawBitmap != null && !drawBitmap.isRecycled()) {
            canvas.drawBitmap(drawBitmap, wMatrix, paint);
        }
    }

    /**
     * Places the element at (x, y) from its initial, untransformed state.
     */
    public void initPostTranslate(float x, float y) {
        wMatrix.reset();
        wMatrix.postTranslate(x, y);
    }

    public void postTranslate(float x, float y) {
        wMatrix.postTranslate(x, y);
    }

    public void postRotate(float degrees, float px, float py) {
        wMatrix.postRotate(degrees, px, py);
    }

    public void postScale(float s, float k, float px, float py) {
        wMatrix.postScale(s, k, px, py);
    }

    /**
     * Resizes the element to tempW x tempH. With useBycombine the element follows the photo it is
     * combined with, which was scaled by mWidthScale x mHeightScale: its position and parent size
     * scale too, while rotation and scale stay. The bitmap is dropped and rebuilt at the new size
     * by the next getDrawBitmap.
     */
    public void changeBitmap(float tempW, float tempH, float mWidthScale, float mHeightScale, boolean useBycombine) {
        wWidth = tempW;
        wHeight = tempH;
        if (useBycombine) {
            float[] values = new float[9];
            wMatrix.getValues(values);
            values[Matrix.MTRANS_X] *= mWidthScale;
            values[Matrix.MTRANS_Y] *= mHeightScale;
            wMatrix.setValues(values);
            wParentW *= mWidthScale;
            wParentH *= mHeightScale;
        }
        recycleBitmap();
        needRefresh = true;
    }

    /**
     * Frees the bitmap; the element itself stays and builds it again when next drawn.
     */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        init = false;
    }

    public boolean isCanClose() {
        return canClose;
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    public boolean isCanScale() {
        return canScale;
    }

    public boolean isCanMove() {
        return canMove;
    }
}
