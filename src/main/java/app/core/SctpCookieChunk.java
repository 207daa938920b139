/*
 * SCTP control chunk with type 11 that can be bundled with DATA and SACK chunks. Its serialized
 * form is only a header: the type, a zero flags byte and a length of 4.
 */
package app.core;

import fm.ByteCollection;
import fm.icelink.SCTPControlChunk;

public class SctpCookieChunk extends SCTPControlChunk {

    public static byte[] serialize(SctpCookieChunk chunk)
    {
        ByteCollection buffer = new ByteCollection();
        buffer.add((byte)chunk.getType());
        buffer.add((byte)0);

        byte[] length2 = ByteUtils.intToShortNativeBytes(4);
        // insertRange at index 2 puts the length bytes after the type and flags bytes; with two
        // bytes already present, this is an append.
        buffer.insertRange(2, length2);

        return buffer.toArray();
    }

    public static SctpCookieChunk parse(byte[] bytes)
    {
        SctpCookieChunk chunk = new SctpCookieChunk();
        return chunk;
    }

    @Override
    public byte[] getBytes() {
        return serialize(this);
    }




    public SctpCookieChunk()
    {
        super();
        super.setCanBundleWithDataAndSACKChunks(true);
        _chunkType = ByteConstants.getValue11();
    }

}
