package com.quaviro.starpic.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求参数编码
 */
public class EncodeUtils {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of s. Reversible, not a secret.
     */
    public static String encoder(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
