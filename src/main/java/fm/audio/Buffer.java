/*
 * Holds a byte array plus an offset and length marking the slice that carries audio;
 * AndroidRenderer.write copies exactly that slice into its ring buffer.
 */
package fm.audio;

public class Buffer
{
    // Fields

    private byte[] data;
    private int offset;
    private int length;

    // Properties

    public byte[] getData()
    {
        return data;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    public void setData(byte[] value)
    {
        data = value;
    }

    public void setOffset(int value)
    {
        offset = value;
    }

    public void setLength(int value)
    {
        length = value;
    }
}
