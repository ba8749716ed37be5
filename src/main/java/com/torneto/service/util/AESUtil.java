package com.torneto.service.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for server message bodies (encryption code 1). MessageCodec pads each body with zeros to a
 * multiple of 16 before encrypting, so the cipher runs without padding and the ciphertext keeps
 * the body's length. Client and server use the same 128-bit key.
 */
public class AESUtil {
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";
    // 16 ASCII characters = 128-bit key
    private static final String KEY = "MPlanet-BodyKey1";

    /**
     * Returns null when the length is not a multiple of 16 or the cipher fails.
     */
    public static byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] doFinal(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY.getBytes(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
