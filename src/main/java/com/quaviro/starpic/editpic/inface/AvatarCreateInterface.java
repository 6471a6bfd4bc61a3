/*
 * One callback whose boolean argument reports how avatar creation ended.
 */
package com.quaviro.starpic.editpic.inface;

/**
 * 头像生成结果
 */
public interface AvatarCreateInterface {
    void avatarFinish(boolean res);
}
