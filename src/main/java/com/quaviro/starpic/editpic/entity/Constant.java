/*
 * Integer message codes for the picture-editing flow, grouped by range (3000s, 4000s, 8000s,
 * 9000); every value is distinct, so code that switches on them can tell each apart.
 */
package com.quaviro.starpic.editpic.entity;

public class Constant
{
    public static final int MSG_EDIT_TO_WATERMARK = 4001;
    public static final int MSG_EDIT_BACK_TO_MAIN = 4000;
    public static final int MSG_EDIT_VIEWPAGE_READY_TO_SHOW = 3005;
    public static final int MSG_EDIT_INDICATOR_SET_PAGER = 3003;
    public static final int MSG_EDIT_TO_INIT_TEXT_ADD = 4005;

    public static final int MSG_EDIT_TO_TEXT = 4004;
    /**
     * 8011 and 8010 sit next to the watermark codes in the 8000 range; any new code needs a value
     * that is not already used here.
     */
    public static final int MSG_EDIT_CAN = 8011;
    public static final int MSG_EDIT_WATERMARK_ADD_CUSTOM = 8010;

    public static final int MSG_EDIT_WATERMARK_ADD_TEMPLATE = 8001;
    public static final int MSG_EDIT_TO_SHOW_OR_HIDE_BOTTOM = 4006;
    public static final int MSG_EDIT_ADD_TEXT_SUCCESS = 9000;
}
