/*
 * String names for text and watermark events: add text, delete text, use a custom template and
 * delete a watermark.
 */
package com.quaviro.starpic.editpic.entity;

/**
 * 事件名常量定义
 */
public class EventType {
	public static final String KADDTEXT = "addtxt"; // 添加文字事件
	public static final String KDELTEXT = "deltxt"; // 删除文字事件
	public static final String KUSECUSTOM = "useCustomTemplate"; // 使用自定义水印事件
	public static final String KDELMARK = "delmark"; // 删除水印事件
}
