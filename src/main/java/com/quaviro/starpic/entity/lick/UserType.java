/*
 * Int constants for the two user type codes, plus a private TAG string.
 */
package com.quaviro.starpic.entity.lick;

public class UserType {

    private static final String TAG = "UserType";

    public static final int NORMAL_USER = 1;//普通用户

    public static final int VIP_USER = 2;//VIP用户

}
