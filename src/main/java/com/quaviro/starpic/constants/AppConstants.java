package com.quaviro.starpic.constants;

/**
 * 应用常量
 */
public class AppConstants {
    /**
     * 分页加载时每页的数据条数 (boxed: one caller reads it with intValue())
     */
    public static final Integer DATA_LOAD_SIZE = 20;

    /**
     * Milliseconds left on the last verification code countdown (bind phone, reset password).
     * 0 means no countdown is running. The countdown screens write it on every tick.
     */
    public static long CODE_VALID_TIME = 0;

    /**
     * The same for the registration code countdown.
     */
    public static long REGIST_CODE_VALID_TIME = 0;
}
