/*
 * Represents one template layer on a photo as a list of EltGroup objects and answers touch hit
 * tests against them. isClickOnArea and isClickRotate scan the groups in list order and leave
 * groupIndex where they stopped, so the caller reads groupIndex right after the test. recycle and
 * recycleBitmapOnly pass through to every group. The group list starts null and must be set with
 * setEltGrouplist before any hit test or recycle, or those calls throw NullPointerException.
 */
package com.quaviro.starpic.editpic.view;

import com.quaviro.starpic.editpic.entity.EditType;
import com.quaviro.starpic.editpic.entity.LayerData;
import com.quaviro.starpic.editpic.entity.WMTemplate;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;

public class TemplateLayer extends LayerData {
	public static final float FULLMARGIN = 20;// 全屏模式边缘
	private WMTemplate wMTemplate;
	private ArrayList<EltGroup> eltGrouplist;
	protected float[] fullScreenSrc;
	/**
	 * Counts only the non-null groups passed before the hit, so it equals the list index only when
	 * no null entry comes earlier. After a miss it equals the number of non-null groups scanned.
	 */
	public int groupIndex = 0;
	public boolean delete = false;
	private boolean modify = false;// 翻译模版是否修改过
	private boolean visiable = true;// 是否隐藏,默认是显示的
	private float photoWidth, photoHeight;

	public TemplateLayer(EditType layerType, int bitmapWidth, int bitmapHeight) {
		super();
		this.layerType = layerType;
		photoWidth = bitmapWidth;
		photoHeight = bitmapHeight;
	}

	public WMTemplate getwMTemplate() {
		return wMTemplate;
	}

	public void setwMTemplate(WMTemplate wMTemplate) {
		this.wMTemplate = wMTemplate;
	}

	public ArrayList<EltGroup> getEltGrouplist() {
		return eltGrouplist;
	}

	public void setEltGrouplist(ArrayList<EltGroup> eltGrouplist) {
		this.eltGrouplist = eltGrouplist;
	}

	/**
	 * 返回是否点击了关闭按钮
	 */
	public boolean isClickClose(float srcX, float srcY) {
		boolean isClose = false;
		// With two or more groups the close target is a fixed box of half-width btnRadius around
		// (FULLMARGIN, FULLMARGIN), edges included; if dip2px(20) gives 40, x from -20 to 60 hits.
		if (eltGrouplist.size() > 1) {// 超过一个元素组，则显示特殊处理按钮
			// 点击区域
			float plcCenterx = FULLMARGIN, plcCentery = FULLMARGIN;
			int btnRadius = UIUtils.dip2px(20);// 绘制按钮圆点半径
			if ((plcCenterx - btnRadius <= srcX)
					&& (plcCenterx + btnRadius >= srcX)
					&& (plcCenterx + btnRadius >= srcY)
					&& (plcCentery - btnRadius <= srcY)) {
				isClose = true;
			}
		} else
			isClose = eltGrouplist.get(0).isDeleteEvent(srcX, srcY);
		return isClose;
	}

	/**
	 * 判断是否点击在了翻译模版区域
	 */
	public boolean isClickOnArea(float srcX, float srcY) {
		boolean isClick = false;
		groupIndex = 0;
		for (EltGroup eltGroup : eltGrouplist) {
			if (eltGroup == null) {
				continue;
			}
			if (eltGroup.isTranslateEvent(srcX, srcY)) {
				isClick = true;
				break;
			}
			groupIndex++;
		}
		return isClick;
	}

	public boolean isClickRotate(float srcX, float srcY) {
		boolean isOnRotate = false;
		groupIndex = 0;
		for (EltGroup eltGroup : eltGrouplist) {
			if (eltGroup == null) {
				continue;
			}
			// 非全屏,缩放，或者旋转
			if (eltGroup.isCanRotate() || eltGroup.isCanScale()) {
				isOnRotate = eltGroup.isRotateAndScaleEvent(srcX, srcY);// 判断元素是否被触动
				if (isOnRotate)
					break;
			}
			groupIndex++;
		}
		return isOnRotate;
	}

	public void recycle() {
		wMTemplate = null;
		for (EltGroup eltGroup : eltGrouplist) {
			eltGroup.recycle();
		}
	}

	public void recycleBitmapOnly() {
		for (EltGroup eltGroup : eltGrouplist) {
			eltGroup.recycleBitmapOnly();
		}
	}

	public float getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(float photoHeight) {
		this.photoHeight = photoHeight;
	}

	public float getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(float photoWidth) {
		this.photoWidth = photoWidth;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

}
