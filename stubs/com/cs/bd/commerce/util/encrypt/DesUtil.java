// Stand-in for the maker's utility library DesUtil: decrypts Base64 DES/ECB/PKCS5Padding text.
package com.cs.bd.commerce.util.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

    /** Returns the UTF-8 plain text, or null on any failure. */
    public static String decryptDesSafe(String key, String text) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, 0, 8, "DES"));
            byte[] data = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
