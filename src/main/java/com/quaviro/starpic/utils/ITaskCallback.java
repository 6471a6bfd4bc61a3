/*
 * Callback interface that hands one untyped object to an implementer's refresh.
 */
package com.quaviro.starpic.utils;

public interface ITaskCallback {
    public void refresh(Object entry);
}
