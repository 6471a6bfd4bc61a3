package com.quaviro.starpic.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密, used for the passwords sent at login and registration. DES/ECB/PKCS5Padding with the
 * 8-byte key below (UTF-8), output Base64 without line breaks; the server decrypts with the same key.
 */
public class DesUtil {
    private static final String KEY = "Qv5tarPc";

    public static String encrypt(String data) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(KEY.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
