package fm.icelink;

import app.core.PromptEncryptionKey;

/**
 * The encryption key line of RFC 4566: "k=&lt;method&gt;[:&lt;encryption key&gt;]".
 */
public abstract class SDPEncryptionKey
{
    /**
     * Parses a key line. "prompt" gives a PromptEncryptionKey; the other methods (clear, base64,
     * uri) are kept as written.
     */
    public static SDPEncryptionKey parse(String s) {
        final String text = s.startsWith("k=") ? s.substring(2) : s;
        if ("prompt".equals(text)) {
            return new PromptEncryptionKey();
        }
        return new SDPEncryptionKey() {
            @Override
            protected String getMethodAndValue() {
                return text;
            }
        };
    }

    /**
     * Gets the method and, where the method has one, the key, as "method:key".
     */
    protected abstract String getMethodAndValue();

    @Override
    public String toString() {
        return "k=" + getMethodAndValue();
    }

    protected SDPEncryptionKey() {
    }
}
