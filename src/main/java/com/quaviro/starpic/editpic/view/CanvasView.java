package com.quaviro.starpic.editpic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.starpic.editpic.entity.EditData;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;

/**
 * Lies over the photo of one edit page, at the size of the photo as shown, and draws that photo's
 * template layers. One layer at a time is being edited (framed): dragging it moves it, the
 * bottom-right button rotates and scales it, the top-left button deletes it, a tap on another layer
 * edits that one and a tap beside all layers ends the editing. The page's view, photo and canvas
 * together are what PhotoEditActivity saves.
 */
public class CanvasView extends View {
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_SCALE = 2;

    /**
     * True between init and the moment the page is hidden or recycled; nothing is drawn or touched
     * otherwise.
     */
    public boolean hasInit = false;
    /**
     * Set by PhotoEditAdapter. The pager is kept from taking over a gesture that started on a layer.
     */
    public ViewPager viewPager;
    /**
     * Set by PhotoEditAdapter.
     */
    public Handler wHandler;

    private EditData editData;
    private TemplateLayer curLayer;
    private EltGroup touchGroup;
    private int touchMode = MODE_NONE;
    private float lastX, lastY;
    private int minScaleRadius = UIUtils.dip2px(20);// 缩放时手指离中心的最小距离

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the layers of this photo. A layer still marked as being edited stays the edited one.
     */
    public void init(EditData editData) {
        this.editData = editData;
        curLayer = null;
        for (TemplateLayer layer : editData.getLayerDataList()) {
            if (layer.isEditing()) {
                curLayer = layer;
            }
        }
        hasInit = true;
        invalidate();
    }

    /**
     * A watermark layer was added to this photo: it becomes the edited layer.
     */
    public void addTemplateLayer() {
        editNewestLayer();
    }

    /**
     * A text layer was added to this photo: it becomes the edited layer.
     */
    public void addText() {
        editNewestLayer();
    }

    private void editNewestLayer() {
        ArrayList<TemplateLayer> layers = editData.getLayerDataList();
        if (!layers.isEmpty()) {
            editLayer(layers.get(layers.size() - 1));
        }
        invalidate();
    }

    private void editLayer(TemplateLayer layer) {
        if (curLayer != null && curLayer != layer) {
            curLayer.setEditing(false);
        }
        layer.setEditing(true);
        curLayer = layer;
    }

    /**
     * Ends the editing of the current layer, so it is drawn without frame and buttons (as it is
     * saved).
     */
    public void finishTemplate() {
        if (curLayer != null) {
            curLayer.setEditing(false);
            curLayer = null;
            invalidate();
        }
    }

    /**
     * True when a visible layer lies on the photo, i.e. the saved picture differs from the original.
     */
    public boolean bitmapModified() {
        if (editData == null || editData.getLayerDataList() == null) {
            return false;
        }
        for (TemplateLayer layer : editData.getLayerDataList()) {
            if (layer.isVisiable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets go of the photo's data; the layers themselves are freed by EditModel.
     */
    public void recycle() {
        editData = null;
        curLayer = null;
        touchGroup = null;
        touchMode = MODE_NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasInit && editData != null && editData.getDrawTemplateManger() != null) {
            editData.getDrawTemplateManger().draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasInit || editData == null || editData.getLayerDataList() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MODE_NONE;
                if (curLayer != null) {
                    if (curLayer.isClickClose(x, y)) {
                        editData.getDrawTemplateManger().deleteTemplateLayerNoBatch(curLayer);
                        curLayer = null;
                        invalidate();
                        return true;
                    }
                    if (curLayer.isClickRotate(x, y)) {
                        touchMode = MODE_ROTATE_SCALE;
                    } else if (curLayer.isClickOnArea(x, y)) {
                        touchMode = MODE_DRAG;
                    }
                }
                if (touchMode == MODE_NONE) {
                    // The topmost layer under the finger becomes the edited one.
                    ArrayList<TemplateLayer> layers = editData.getLayerDataList();
                    for (int i = layers.size() - 1; i >= 0; i--) {
                        TemplateLayer layer = layers.get(i);
                        if (layer.isVisiable() && layer.isClickOnArea(x, y)) {
                            editLayer(layer);
                            touchMode = MODE_DRAG;
                            break;
                        }
                    }
                }
                if (touchMode == MODE_NONE) {
                    // A tap beside the layers ends the editing and leaves the gesture to the pager.
                    finishTemplate();
                    return false;
                }
                touchGroup = curLayer.getEltGrouplist().get(curLayer.groupIndex);
                lastX = x;
                lastY = y;
                viewPager.requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAG) {
                    // The group's centre is kept on the photo, so a layer cannot be lost off it.
                    float[] center = touchGroup.getCenter();
                    float dx = Math.max(0, Math.min(getWidth(), center[0] + x - lastX)) - center[0];
                    float dy = Math.max(0, Math.min(getHeight(), center[1] + y - lastY)) - center[1];
                    touchGroup.postTranslate(dx, dy);
                } else if (touchMode == MODE_ROTATE_SCALE) {
                    // Rotates by the angle the finger turned around the centre and scales by the
                    // change of its distance to the centre.
                    float[] center = touchGroup.getCenter();
                    float x1 = lastX - center[0], y1 = lastY - center[1];
                    float x2 = x - center[0], y2 = y - center[1];
                    float degrees = (float) Math.toDegrees(Math.atan2(y2, x2) - Math.atan2(y1, x1));
                    touchGroup.postRotate(degrees, center[0], center[1]);
                    float len1 = (float) Math.hypot(x1, y1);
                    float len2 = (float) Math.hypot(x2, y2);
                    if (len1 >= minScaleRadius && len2 >= minScaleRadius) {
                        touchGroup.postScale(len2 / len1, center[0], center[1]);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE_NONE;
                touchGroup = null;
                return true;

            default:
                return true;
        }
    }
}
