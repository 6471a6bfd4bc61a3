package com.quaviro.starpic.editpic.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.quaviro.starpic.editpic.entity.TElement;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;

/**
 * Elements of a template layer that move, rotate and scale together. The group frame is the box
 * around its elements when the group was built; gMatrix carries every transform applied since, so
 * the frame corners on the canvas are gMatrix applied to frameSrc. While the layer is edited the
 * frame is drawn with a close button on its top-left corner and a rotate/scale button on its
 * bottom-right corner.
 */
public class EltGroup {
    private ArrayList<TElement> eltList;
    private Matrix gMatrix = new Matrix();
    private float[] frameSrc;
    private float[] frameDes = new float[8];
    private boolean canClose = true, canRotate = true, canScale = true, canMove = true;
    private int btnRadius = UIUtils.dip2px(12);// 按钮圆点半径(绘制和点击)
    private Paint framePaint, btnPaint, iconPaint;

    /**
     * The elements must already be placed; a flag holds for the group only when every element has
     * it.
     */
    public EltGroup(ArrayList<TElement> eltList) {
        this.eltList = eltList;
        RectF frame = null;
        for (TElement elt : eltList) {
            RectF rect = new RectF(0, 0, elt.wWidth, elt.wHeight);
            elt.wMatrix.mapRect(rect);
            if (frame == null) {
                frame = rect;
            } else {
                frame.union(rect);
            }
            canClose &= elt.isCanClose();
            canRotate &= elt.isCanRotate();
            canScale &= elt.isCanScale();
            canMove &= elt.isCanMove();
        }
        frameSrc = new float[]{frame.left, frame.top, frame.right, frame.top,
                frame.right, frame.bottom, frame.left, frame.bottom};
        gMatrix.mapPoints(frameDes, frameSrc);

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(UIUtils.dip2px(1));
        framePaint.setColor(Color.WHITE);
        btnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        btnPaint.setColor(0x99000000);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(UIUtils.dip2px(2));
        iconPaint.setColor(Color.WHITE);
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    public boolean isCanScale() {
        return canScale;
    }

    /**
     * 是否点击了关闭按钮
     */
    public boolean isDeleteEvent(float x, float y) {
        return canClose && isOnButton(x, y, frameDes[0], frameDes[1]);
    }

    /**
     * 是否点击了旋转缩放按钮
     */
    public boolean isRotateAndScaleEvent(float x, float y) {
        return (canRotate || canScale) && isOnButton(x, y, frameDes[4], frameDes[5]);
    }

    /**
     * 是否点击在元素组的区域内
     */
    public boolean isTranslateEvent(float x, float y) {
        Matrix inverse = new Matrix();
        if (!gMatrix.invert(inverse)) {
            return false;
        }
        float[] point = new float[]{x, y};
        inverse.mapPoints(point);
        return point[0] >= frameSrc[0] && point[0] <= frameSrc[2]
                && point[1] >= frameSrc[1] && point[1] <= frameSrc[5];
    }

    private boolean isOnButton(float x, float y, float btnX, float btnY) {
        return Math.hypot(x - btnX, y - btnY) <= btnRadius;
    }

    /**
     * Centre of the frame on the canvas, as {x, y}.
     */
    public float[] getCenter() {
        float[] center = new float[]{(frameSrc[0] + frameSrc[2]) / 2, (frameSrc[1] + frameSrc[5]) / 2};
        gMatrix.mapPoints(center);
        return center;
    }

    public void postTranslate(float dx, float dy) {
        if (!canMove) {
            return;
        }
        gMatrix.postTranslate(dx, dy);
        for (TElement elt : eltList) {
            elt.postTranslate(dx, dy);
        }
        gMatrix.mapPoints(frameDes, frameSrc);
    }

    public void postRotate(float degrees, float px, float py) {
        if (!canRotate) {
            return;
        }
        gMatrix.postRotate(degrees, px, py);
        for (TElement elt : eltList) {
            elt.postRotate(degrees, px, py);
        }
        gMatrix.mapPoints(frameDes, frameSrc);
    }

    public void postScale(float scale, float px, float py) {
        if (!canScale) {
            return;
        }
        gMatrix.postScale(scale, scale, px, py);
        for (TElement elt : eltList) {
            elt.postScale(scale, scale, px, py);
        }
        gMatrix.mapPoints(frameDes, frameSrc);
    }

    /**
     * The photo under the group was scaled by sx x sy (same aspect, so sx equals sy): elements and
     * frame are resized and keep their place on the photo. Text sizes follow the photo size.
     */
    public void changeSize(float sx, float sy) {
        for (TElement elt : eltList) {
            if (elt instanceof EltText) {
                ((EltText) elt).parentH *= sy;
                ((EltText) elt).parentW *= sx;
            }
            elt.changeBitmap(elt.wWidth * sx, elt.wHeight * sy, sx, sy, true);
        }
        for (int i = 0; i < frameSrc.length; i += 2) {
            frameSrc[i] *= sx;
            frameSrc[i + 1] *= sy;
        }
        float[] values = new float[9];
        gMatrix.getValues(values);
        values[Matrix.MTRANS_X] *= sx;
        values[Matrix.MTRANS_Y] *= sy;
        gMatrix.setValues(values);
        gMatrix.mapPoints(frameDes, frameSrc);
    }

    /**
     * Builds the element bitmaps now (off the UI thread), so the first draw does not have to.
     */
    public void prepareBitmap() {
        for (TElement elt : eltList) {
            elt.getDrawBitmap();
        }
    }

    public void draw(Canvas canvas, Paint paint, boolean editing) {
        for (TElement elt : eltList) {
            elt.draw(canvas, paint);
        }
        if (!editing) {
            return;
        }
        Path path = new Path();
        path.moveTo(frameDes[0], frameDes[1]);
        path.lineTo(frameDes[2], frameDes[3]);
        path.lineTo(frameDes[4], frameDes[5]);
        path.lineTo(frameDes[6], frameDes[7]);
        path.close();
        canvas.drawPath(path, framePaint);
        float r = btnRadius / 2f;
        if (canClose) {
            float x = frameDes[0], y = frameDes[1];
            canvas.drawCircle(x, y, btnRadius, btnPaint);
            canvas.drawLine(x - r, y - r, x + r, y + r, iconPaint);
            canvas.drawLine(x - r, y + r, x + r, y - r, iconPaint);
        }
        if (canRotate || canScale) {
            float x = frameDes[4], y = frameDes[5];
            canvas.drawCircle(x, y, btnRadius, btnPaint);
            canvas.drawArc(new RectF(x - r, y - r, x + r, y + r), 0, 270, false, iconPaint);
        }
    }

    /**
     * Frees the bitmaps and drops the elements.
     */
    public void recycle() {
        for (TElement elt : eltList) {
            elt.recycleBitmap();
        }
        eltList.clear();
    }

    /**
     * Frees the bitmaps only; the elements rebuild them when drawn again.
     */
    public void recycleBitmapOnly() {
        for (TElement elt : eltList) {
            elt.recycleBitmap();
        }
    }
}
