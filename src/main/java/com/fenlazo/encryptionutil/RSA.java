/*
 * Builds an RSA public key from X.509-encoded bytes and encrypts UTF-8 text with it, returning
 * Base64.
 */
package com.fenlazo.encryptionutil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA/ECB/PKCS1Padding under an X.509 public key; the cipher text travels as Base64. */
public class RSA {
    public static PublicKey getPublikKey(byte[] encoded) throws Exception {
        // encoded is the DER SubjectPublicKeyInfo, for example BASE64.decoderByte of a PEM body
        // without its header lines.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static String encode(String data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 245 bytes of
        // UTF-8 text, and longer text throws.
        return BASE64.encoder(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
