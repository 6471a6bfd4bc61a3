/*
 * Rewrites picture addresses by swapping one size suffix, such as "_0x0", for another. The
 * contains-based methods replace every occurrence anywhere in the string, while
 * replace200x200To100x100 and replace0x0To320x0 act only when the text between the last underscore
 * and the last dot is exactly the suffix. Every method needs a non-null picUrl.
 */
package com.quaviro.starpic.entity;

public class PicFormat {
	public static final String PIC_TYPE_0_0 = "_0x0";
	public static final String PIC_TYPE_50_50 = "_50x50";
	public static final String PIC_TYPE_100_100 = "_100x100";
	public static final String PIC_TYPE_200_200 = "_200x200";
	public static final String PIC_TYPE_640_0 = "_640x0";
	public static final String PIC_TYPE_320_0 = "_320x0";
	private static final String TAG = "PicFormat";

	public static String replace0x0Or200X200To100x100(String picUrl) {
		if (picUrl.contains(PIC_TYPE_0_0)
				|| picUrl.contains(PIC_TYPE_200_200)) {
			// Both replacements run, so "a_0x0.jpg" becomes "a_100x100.jpg" and a string holding
			// both suffixes has both changed.
			picUrl = picUrl.replace(PIC_TYPE_0_0, PIC_TYPE_100_100);
			picUrl = picUrl.replace(PIC_TYPE_200_200, PIC_TYPE_100_100);
		}
		return picUrl;
	}

	public static String replace200x200To100x100(String picUrl) {
		int dotIndex = picUrl.lastIndexOf(".");
		int lastSymbolIndex = picUrl.lastIndexOf("_");
		// For "p_200x200.jpg" the slice is "_200x200" and matches; for "x_200x200_v.jpg" it is
		// "_v", so nothing changes. A string without a dot after its last underscore is returned
		// unchanged.
		if (lastSymbolIndex != -1 && dotIndex != -1 && lastSymbolIndex < dotIndex) {
			String symbolStr = picUrl.substring(lastSymbolIndex, dotIndex);
			if (symbolStr.equals(PIC_TYPE_200_200)) {
				picUrl = picUrl.replace(PIC_TYPE_200_200, PIC_TYPE_100_100);
			}
		}
		return picUrl;
	}

	public static String replace0x0To320x0(String picUrl) {
		int dotIndex = picUrl.lastIndexOf("."); // Jpg，png等的点
		int lastSymbolIndex = picUrl.lastIndexOf("_"); // Jpg，png等前边的特殊字符
		if (lastSymbolIndex != -1 && dotIndex != -1 && lastSymbolIndex < dotIndex) {
			String symbolStr = picUrl.substring(lastSymbolIndex, dotIndex);
			if (symbolStr.equals(PIC_TYPE_0_0)) {
				picUrl = picUrl.replace(PIC_TYPE_0_0, PIC_TYPE_320_0);
			}
		}
		return picUrl;
	}

	public static String replace0x0Or640X0To320x0(String picUrl) {
		// 只有指定的尺寸图才会被转换
		if (picUrl.contains(PIC_TYPE_0_0) || picUrl.contains(PIC_TYPE_640_0)) {
			// e.g. "a_640x0.png" becomes "a_320x0.png"; strings with neither suffix come back
			// unchanged.
			picUrl = picUrl.replace(PIC_TYPE_0_0, PIC_TYPE_320_0);
			picUrl = picUrl.replace(PIC_TYPE_640_0, PIC_TYPE_320_0);
		}
		return picUrl;
	}

	public static String replace0x0To640x0(String picUrl) {
		if (picUrl.contains(PIC_TYPE_0_0)) {
			picUrl = picUrl.replace(PIC_TYPE_0_0, PIC_TYPE_640_0);
		}
		return picUrl;
	}
}
