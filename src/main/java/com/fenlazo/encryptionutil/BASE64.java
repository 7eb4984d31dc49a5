/*
 * Thin wrapper over java.util.Base64's standard alphabet; decoding rejects malformed text with
 * IllegalArgumentException.
 */
package com.fenlazo.encryptionutil;

import java.util.Base64;

public class BASE64 {
    public static byte[] decoderByte(String s) {
        return Base64.getDecoder().decode(s);
    }

    public static String encoder(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
