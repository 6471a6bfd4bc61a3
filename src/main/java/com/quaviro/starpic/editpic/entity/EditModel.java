/*
 * Holds the editing session as a lazily built singleton plus static fields for the current edit
 * mode, selected index, watermark choice, image path and background. initEditDataList builds one
 * EditData per image in LocalImageModel's selection; later calls go through editIndex to reach the
 * current picture's DrawTemplateManger. setEditType keeps the previous mode in editTypePre.
 */
package com.quaviro.starpic.editpic.entity;

import com.quaviro.starpic.editpic.manager.DrawTemplateManger;
import com.quaviro.starpic.editpic.view.TemplateLayer;
import com.quaviro.starpic.entity.FileItem;

import java.util.ArrayList;

public class EditModel {
	public static EditModel instance; // 单例

	public static EditType editType = EditType.EDIT_MAIN;
	public static EditType editTypePre = EditType.EDIT_MAIN;

	public static int editIndex = 0; // 当前编辑图片在edit list  的 index
	public static WMTemplate wmTemplate = null; // 当前选择的 水印 template
	public static TemplateLayer wTemplateLayer = null; // 选择完template 后通过 wmTemplate 生产的当前 template layer 对象
	public static TElement element = null; // 选择完的水印元素
	public static String textColor = null;
	public static TemplateLayer wTpOnlyForWKTemplate = null;
	
	
	public static String imgPath = null; // 当前编辑 图片  path
	public static String backgound = null; // 当前编辑 背景色  或者 背景图
	
	

	private ArrayList<EditData> editDataList = null;

	private EditModel() {
	}

	/**
	 * Not synchronized: two threads calling this together could each create an instance.
	 */
	public static EditModel getInstance() {
		if (instance == null) {
			instance = new EditModel();
		}
		return instance;
	}

	/**
	 * Records the outgoing mode, so editTypePre always holds the mode before the last change.
	 */
	public static void setEditType(EditType curType) {
		editTypePre = editType;
		editType = curType;
	}

	/**
	 * Resets both modes to EDIT_MAIN and rebuilds the list in place; each EditData and its manager
	 * share one new layer list, and each selected file's changed path is reset to null. editIndex
	 * is not reset.
	 */
	public void initEditDataList() {
		editType = EditType.EDIT_MAIN;
		editTypePre = EditType.EDIT_MAIN;
		if (editDataList == null) {
			editDataList = new ArrayList<EditData>();
		}
		editDataList.clear();
		for (int i = 0; i < LocalImageModel.getInstance().getSelectList().size(); i++) {
			EditData editData = new EditData(i);
			DrawTemplateManger drawTemplateManger = new DrawTemplateManger();
			ArrayList<TemplateLayer> layerDataList = new ArrayList<TemplateLayer>();
			drawTemplateManger.layerDataList = layerDataList;
			editData.setLayerDataList(layerDataList);
			editData.setDrawTemplateManger(drawTemplateManger);

			editDataList.add(editData);
			((FileItem) LocalImageModel.getInstance().getSelectList().get(i)).setChangedFilePath(null);
		}
	}

	/**
	 * Side effect: a valid index becomes the current editIndex; an index that is too large returns
	 * null and leaves editIndex as it was.
	 */
	public EditData getEditData(int index) {
		if (editDataList != null && editDataList.size() > index) {
			editIndex = index;
			return editDataList.get(index);
		} else {
			return null;
		}
	}

	public EditData getCurEditData() {
		if (editDataList != null && editDataList.size() > editIndex) {
			return editDataList.get(editIndex);
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as getEditData but leaves editIndex unchanged.
	 */
	public EditData getEditDataNoSetCurIndex(int index) {
		if (editDataList != null && editDataList.size() > index) {
			return editDataList.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Both slots hold the same EditData; the result is null when the index is out of range.
	 */
	public EditData[] getEditDataArrayNoSetCurIndex(int index) {
		EditData[] data = new EditData[2];
		if (editDataList != null && editDataList.size() > index) {
			data[0] = editDataList.get(index);
			data[1] = editDataList.get(index);
			return data;
		} else {
			return null;
		}
	}

	/**
	 * Recycles every EditData, then empties the list but keeps the list object, so getEditDataList
	 * still returns a non-null empty list afterwards.
	 */
	public void recycle() {
		if (editDataList != null) {
			for (EditData editData : editDataList) {
				editData.recycle();
			}
		}
		if (editDataList != null) {
			editDataList.clear();
		 
		}
		
	}

	public ArrayList<EditData> getEditDataList() {
		return editDataList;
	}

	/**
	 * The editType parameter is not read; the layer is removed from the picture at editIndex.
	 */
	public void deleteTemplate(TemplateLayer templateData, EditType editType) {
		editDataList.get(editIndex).getDrawTemplateManger().deleteTemplateLayerNoBatch(templateData);
	}

	public void deleteAllWaterTemplate() {
		editDataList.get(editIndex).getDrawTemplateManger().deleteAllTPNoBatch();
	}

	/**
	 * Adds to the picture at editIndex and switches to EDIT_WATERMARK, making the former mode
	 * editTypePre.
	 */
	public void addWaterMarkTemplate(TemplateLayer templateLayer) {
		editDataList.get(editIndex).getDrawTemplateManger().addTemplateLayer(templateLayer);
		setEditType(EditType.EDIT_WATERMARK);
	}
	
	public void addTextTemplate(String text) {
		// The text layer is sized from the current picture's source width and height and uses the
		// static backgound value.
		TemplateLayer templateLayer = TemplateLayerConstructor.getInstance().newAndInitTemplateLayerForText(
				text,
				editDataList.get(editIndex).getSrcImgWidth(), 
				editDataList.get(editIndex).getSrcImgHeight(),
				backgound
				);
		editDataList.get(editIndex).getDrawTemplateManger().addTemplateLayer(templateLayer);
		setEditType(EditType.EDIT_WATERMARK);
	}

}
