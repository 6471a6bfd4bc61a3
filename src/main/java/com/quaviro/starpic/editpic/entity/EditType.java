/*
 * Edit modes tracked by EditModel: editing the main picture or editing its watermarks.
 */
package com.quaviro.starpic.editpic.entity;

public enum EditType
{
	EDIT_MAIN,		//主图编辑
	EDIT_WATERMARK,	//水印编辑
}
