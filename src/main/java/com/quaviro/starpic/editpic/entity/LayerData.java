/*
 * Base layer state: its edit mode and an editing flag; there is no setter for layerType, so
 * subclasses must assign the protected field.
 */
package com.quaviro.starpic.editpic.entity;

public class LayerData {
    protected EditType layerType;
    protected boolean isEditing = false;
	
    public EditType getLayerType() {
        return layerType;
    }
    
    public boolean isEditing() {
        return isEditing;
    }

    public void setEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }
    
}
