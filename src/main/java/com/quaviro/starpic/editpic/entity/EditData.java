/*
 * Per-picture editing state: canvas and source-image sizes, the list of template layers, and the
 * DrawTemplateManger that draws them. Sizes are set field by field, then pushed to the manager
 * through setCanvasAndImgSize; recycle frees everything, while recycleBitmapOnly frees only the
 * manager's bitmaps and marks that through a flag.
 */
package com.quaviro.starpic.editpic.entity;

import com.quaviro.starpic.editpic.manager.DrawTemplateManger;
import com.quaviro.starpic.editpic.view.TemplateLayer;

import java.util.ArrayList;

public class EditData {
	private float canvasWidth;
	private float canvasHeight;
	private float srcImgWidth;
	private float srcImgHeight;
	/**
	 * EditModel hands the same list object to the DrawTemplateManger, so changes made through
	 * either side show in both.
	 */
	private ArrayList<TemplateLayer> layerDataList;

	private DrawTemplateManger drawTemplateManger;
	public boolean hasRecycleBitmapOnly = false; // 是否被回收了
	public boolean needSaveBitmapToFlie = false; // 是否需要保存bitmap为文件

	/**
	 * Position of this picture in the selected-image list, fixed at construction.
	 */
	private int index = 0;

	public EditData(int index) {
		this.index = index;
	}

	public ArrayList<TemplateLayer> getLayerDataList() {
		return layerDataList;
	}

	public void setLayerDataList(ArrayList<TemplateLayer> layerDataList) {
		this.layerDataList = layerDataList;
	}

	public DrawTemplateManger getDrawTemplateManger() {
		return drawTemplateManger;
	}

	public void setDrawTemplateManger(DrawTemplateManger drawTemplateManger) {
		this.drawTemplateManger = drawTemplateManger;
	}

	/**
	 * Releases the manager, then clears and drops the shared layer list; after this both getters
	 * return null.
	 */
	public void recycle() {
		if (drawTemplateManger != null) {
			drawTemplateManger.recycle();
		}
		drawTemplateManger = null;

		if (layerDataList != null) {
			layerDataList.clear();
		}
		layerDataList = null;
	}
	
	/**
	 * Needs a manager: calling it after recycle throws NullPointerException.
	 */
	public void recycleBitmapOnly(){
		hasRecycleBitmapOnly = true;
		drawTemplateManger.recycleBitmapOnly();
	}

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public float getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public float getSrcImgWidth() {
		return srcImgWidth;
	}

	public void setSrcImgWidth(float srcImgWidth) {
		this.srcImgWidth = srcImgWidth;
	}

	public float getSrcImgHeight() {
		return srcImgHeight;
	}

	public void setSrcImgHeight(float srcImgHeight) {
		this.srcImgHeight = srcImgHeight;
	}

	/**
	 * Clears the recycled flag even when there is no manager; sizes are truncated to int, so
	 * 1080.9 becomes 1080.
	 */
	public void setCanvasAndImgSize() {
	    hasRecycleBitmapOnly = false;
		if (drawTemplateManger != null) {
			drawTemplateManger.setCanvasAndImgSize((int) canvasWidth, (int) canvasHeight, (int) srcImgWidth, (int) srcImgHeight);
		}
	}

	public void changePhoto() {
		if (drawTemplateManger != null) {
			drawTemplateManger.changePhoto();
		}
	}

    public int getIndex() {
        return index;
    }
}
