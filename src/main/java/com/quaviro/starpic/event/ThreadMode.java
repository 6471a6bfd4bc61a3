/*
 * Names four thread modes; the constants carry no data.
 */
package com.quaviro.starpic.event;

public enum ThreadMode {
    PostThread,
    MainThread,
    BackgroundThread,
    Async;
}
