/*
 * Model contract exposing a data-type count and a data-type key object.
 */
package com.quaviro.starpic.view.recycler.multiadapter;

public interface AdapterModel {
    int getDataTypeCount();
    Object getDataType();
}
