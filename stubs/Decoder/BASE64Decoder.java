package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the Decoder BASE64 library: hands on to java.util.Base64.
 */
public class BASE64Decoder {

    /** Skips line breaks; text that is not Base64 throws IOException. */
    public byte[] decodeBuffer(String data) throws IOException {
        try {
            return Base64.getDecoder().decode(data.replaceAll("[\r\n]", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
