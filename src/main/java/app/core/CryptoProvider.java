package app.core;

import java.nio.charset.Charset;

/**
 * UTF-8 text codec: strings to bytes and back.
 */
public class CryptoProvider {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final CryptoProvider instance = new CryptoProvider();

    public static CryptoProvider getInstance() {
        return instance;
    }

    public byte[] getBytes(String text) {
        return text.getBytes(UTF8);
    }

    public String getString(byte[] bytes, int offset, int count) {
        return new String(bytes, offset, count, UTF8);
    }

    /**
     * A text body goes out as its UTF-8 bytes.
     */
    public byte[] encrypt(String text) {
        return getBytes(text);
    }

    /**
     * Reads the bytes as UTF-8 text and returns that text's bytes; invalid sequences come back
     * as U+FFFD.
     */
    public byte[] decrypt(byte[] bytes, int offset, int count) {
        return getBytes(getString(bytes, offset, count));
    }
}
