/*
 * Loads the yyt-jni native library when the class initialises and forwards three strings to its
 * native encryptInterface, returning that string.
 */
package com.quaviro.starpic.utils;

public class YytJni {

    static {
        System.loadLibrary("yyt-jni");
    }


    public static String encryptInterfaceJni(String s1, String s2, String s3) {
        return encryptInterface(s1, s2, s3);
    }

    private native static String encryptInterface(String s1, String s2, String s3);

}
