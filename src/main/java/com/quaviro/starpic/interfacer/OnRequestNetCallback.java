/*
 * Callback interface that hands a single string to onRequestNetCallback.
 */
package com.quaviro.starpic.interfacer;

public interface OnRequestNetCallback {

    void onRequestNetCallback(String params);
}
