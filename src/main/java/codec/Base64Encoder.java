/*
 * Encodes bytes with the standard Base64 alphabet and padding through java.util.Base64.
 */
package codec;

import java.util.Base64;

public class Base64Encoder {
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
