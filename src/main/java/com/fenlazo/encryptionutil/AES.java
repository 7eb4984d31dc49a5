/*
 * Generates random keys and encrypts UTF-8 text with AES in ECB mode, returning the result as
 * Base64 text.
 */
package com.fenlazo.encryptionutil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5Padding under a 16-character key; the cipher text travels as Base64. */
public class AES {
    /** A fresh key: 12 SecureRandom bytes in Base64 are 16 characters. */
    public static String randomKey() {
        // 12 bytes are 96 bits, which Base64 writes as exactly 16 characters with no padding, and
        // as UTF-8 those are 16 bytes, an AES-128 key.
        byte[] keyBytes = new byte[12];
        new SecureRandom().nextBytes(keyBytes);
        return BASE64.encoder(keyBytes);
    }

    public static String encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32, or init throws InvalidKeyException; ECB
        // takes no IV, so the key alone decrypts.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return BASE64.encoder(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
