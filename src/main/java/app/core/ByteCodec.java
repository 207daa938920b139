package app.core;

public class ByteCodec {
    /**
     * Reads the next count bytes. Near the end the array keeps zeros where the reader ran out.
     */
    public static byte[] readBytes(int count, ByteBufferReader reader) {
        byte[] bytes = new byte[count];
        reader.read(bytes, 0, count);
        return bytes;
    }
}
