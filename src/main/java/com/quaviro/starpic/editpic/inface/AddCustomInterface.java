/*
 * Two no-argument callbacks, one reporting success and one reporting failure.
 */
package com.quaviro.starpic.editpic.inface;

/**
 * 自定义水印模板创建结果
 */
public interface AddCustomInterface {
    void customTPSuc();

    void customTPFail();
}
