/*
 * Holds one popup menu entry: an action id plus drawable and string resource ids.
 */
package com.quaviro.starpic.openshare;

public class MenuInfo {
	public int menuId;
	public int imgsrc;
	public int menuName;

	public MenuInfo(int menuId, int imgsrc, int menuName) {
		this.menuId = menuId;
		this.imgsrc = imgsrc;
		this.menuName = menuName;
	}
	
	
}
