/*
 * Callback contract with one method, closeMe, for implementers to act on.
 */
package com.quaviro.starpic.interfacer;

public interface CloseMe {
    void closeMe();
}
