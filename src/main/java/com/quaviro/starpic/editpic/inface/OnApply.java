package com.quaviro.starpic.editpic.inface;

/**
 * Result of the template tasks. The int tells which task reported: 2 for a text layer
 * (CreateOrChangeTextTemplateTask), 3 for a watermark layer (AddWaterMarkTemplateTask).
 */
public interface OnApply {
    void onApplyComplete(int costType);

    void onApplyErr(int type);
}
