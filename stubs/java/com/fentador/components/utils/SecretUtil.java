/* Stand-in for the maker's components library (com.fentador.components.utils.SecretUtil): MD5, Base64 and AES helpers. */
package com.fentador.components.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecretUtil {

    /** Fixed 128-bit AES key of this stand-in (16 ASCII bytes). */
    private static final String AES_KEY = "JianyuStubAesKey";
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private SecretUtil() {
    }

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes of str ("" for null)
     */
    public static String getMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * @return Base64 (no line breaks) of the UTF-8 bytes of str ("" for null)
     */
    public static String getBase64(String str) {
        if (str == null) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Despite its name the caller wants the cipher text: AES-encrypts the UTF-8 bytes of str with
     * the fixed key and returns it as Base64 (no line breaks).
     */
    public static String AESdecode(String str) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
