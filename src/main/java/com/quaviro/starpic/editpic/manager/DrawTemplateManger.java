package com.quaviro.starpic.editpic.manager;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quaviro.starpic.editpic.view.EltGroup;
import com.quaviro.starpic.editpic.view.TemplateLayer;

import java.util.ArrayList;

/**
 * Template layers of one photo and their drawing. layerDataList is the list EditData shares; layers
 * are drawn in list order, so the last added lies on top. Sizes are those of the photo as shown
 * (imgWidth x imgHeight) inside the pager (canvasWidth x canvasHeight).
 */
public class DrawTemplateManger {
    public ArrayList<TemplateLayer> layerDataList;
    private int canvasWidth, canvasHeight;
    private int imgWidth, imgHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public void setCanvasAndImgSize(int canvasWidth, int canvasHeight, int imgWidth, int imgHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    /**
     * The photo was (re)loaded at imgWidth x imgHeight: layers built for another size are resized to
     * keep their place on the picture, and every layer's bitmaps are built again. Runs in the
     * background (ChangePhotoHelper).
     */
    public void changePhoto() {
        for (int i = 0; i < layerDataList.size(); i++) {
            TemplateLayer layer = layerDataList.get(i);
            float sx = imgWidth / layer.getPhotoWidth();
            float sy = imgHeight / layer.getPhotoHeight();
            for (EltGroup eltGroup : layer.getEltGrouplist()) {
                if (sx != 1 || sy != 1) {
                    eltGroup.changeSize(sx, sy);
                }
                eltGroup.prepareBitmap();
            }
            layer.setPhotoWidth(imgWidth);
            layer.setPhotoHeight(imgHeight);
        }
    }

    public void addTemplateLayer(TemplateLayer templateLayer) {
        layerDataList.add(templateLayer);
    }

    /**
     * Removes the layer from this photo only (not from the other selected photos) and frees it.
     */
    public void deleteTemplateLayerNoBatch(TemplateLayer templateLayer) {
        layerDataList.remove(templateLayer);
        templateLayer.delete = true;
        templateLayer.recycle();
    }

    /**
     * Removes and frees every layer of this photo.
     */
    public void deleteAllTPNoBatch() {
        for (TemplateLayer templateLayer : layerDataList) {
            templateLayer.delete = true;
            templateLayer.recycle();
        }
        layerDataList.clear();
    }

    /**
     * Draws the visible layers; the layer being edited also gets its frame and buttons. The list is
     * read by index because a template task may add a layer from the background meanwhile.
     */
    public void draw(Canvas canvas) {
        for (int i = 0; i < layerDataList.size(); i++) {
            TemplateLayer layer = layerDataList.get(i);
            if (!layer.isVisiable()) {
                continue;
            }
            for (EltGroup eltGroup : layer.getEltGrouplist()) {
                eltGroup.draw(canvas, paint, layer.isEditing());
            }
        }
    }

    public void recycle() {
        for (TemplateLayer templateLayer : layerDataList) {
            templateLayer.recycle();
        }
        layerDataList.clear();
    }

    public void recycleBitmapOnly() {
        for (TemplateLayer templateLayer : layerDataList) {
            templateLayer.recycleBitmapOnly();
        }
    }
}
