package app.core;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A 128-bit unique identifier in the usual 8-4-4-4-12 hex form.
 */
public class ParsedToken {
    /** The all-zero token. */
    public static final ParsedToken EMPTY = new ParsedToken(new UUID(0L, 0L));

    private final UUID value;

    private ParsedToken(UUID value) {
        this.value = value;
    }

    /**
     * Throws IllegalArgumentException if the text is not in the 8-4-4-4-12 hex form.
     */
    public ParsedToken(String value) {
        this(UUID.fromString(value));
    }

    /**
     * Each call returns a new random token.
     */
    public static ParsedToken generate() {
        return new ParsedToken(UUID.randomUUID());
    }

    /**
     * The 16 bytes, most significant first.
     */
    public byte[] getBytes() {
        return ByteBuffer.allocate(16).putLong(value.getMostSignificantBits()).putLong(value.getLeastSignificantBits()).array();
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ParsedToken) && value.equals(((ParsedToken) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
