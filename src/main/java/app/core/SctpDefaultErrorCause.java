/*
 * Represents an SCTP error cause with code 4 and no body. encode writes the code and then a length
 * of 4, each as a two-byte value. decode ignores its input.
 */
package app.core;

import fm.ByteCollection;
import fm.icelink.SCTPErrorCause;

public class SctpDefaultErrorCause extends SCTPErrorCause {

    public static byte[] encode(SctpDefaultErrorCause errorCause)
    {
        ByteCollection bytes = new ByteCollection();

        bytes.addRange(ByteUtils.intToShortNativeBytes(errorCause._causeCode));
        // The length of 4 covers only the two-byte code and the two-byte length field, since the
        // cause carries nothing else.
        bytes.addRange(ByteUtils.intToShortNativeBytes(4));

        return bytes.toArray();
    }

    @Override
    public byte[] getBytes()
    {
        return encode(this);
    }

    public static SctpDefaultErrorCause decode(byte[] bytes)
    {
        // The bytes are not read, so every decode returns a new cause with the default code 4.
        return new SctpDefaultErrorCause();
    }

    public SctpDefaultErrorCause()
    {
        _causeCode = 4;
    }
}
