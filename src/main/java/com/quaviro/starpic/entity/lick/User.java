/*
 * Serializable user record: id, nickname, level, small and big avatars, and an int type whose
 * values 1 and 2 are named in UserType.
 */
package com.quaviro.starpic.entity.lick;

import java.io.Serializable;

public class User implements Serializable {

    public long uid;//用户ID
    public String nickName;
    public int level;//用户级别
    public String smallAvatar;//头像小图
    public String bigAvatar;//头像大图
    public int type;//用户类型，1：普通用户；2：VIP
}
