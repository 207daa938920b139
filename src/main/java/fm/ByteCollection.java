package fm;

import java.util.Arrays;

/**
 * A growable list of bytes.
 */
public class ByteCollection
{
    private byte[] data;
    private int count;

    public ByteCollection()
    {
        data = new byte[16];
    }

    public ByteCollection(byte[] bytes)
    {
        data = Arrays.copyOf(bytes, Math.max(bytes.length, 16));
        count = bytes.length;
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity > data.length)
        {
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    private void checkRange(int index, int length, int limit)
    {
        if (index < 0 || length < 0 || index > limit - length)
        {
            throw new IndexOutOfBoundsException("index " + index + ", length " + length + ", count " + count);
        }
    }

    public int getCount()
    {
        return count;
    }

    public void add(byte value)
    {
        ensureCapacity(count + 1);
        data[count++] = value;
    }

    public void addRange(byte[] bytes)
    {
        insertRange(count, bytes);
    }

    public void addCollection(ByteCollection bytes)
    {
        addRange(bytes.toArray());
    }

    public void insertRange(int index, byte[] bytes)
    {
        checkRange(index, 0, count);
        ensureCapacity(count + bytes.length);
        System.arraycopy(data, index, data, index + bytes.length, count - index);
        System.arraycopy(bytes, 0, data, index, bytes.length);
        count += bytes.length;
    }

    public void removeRange(int index, int length)
    {
        checkRange(index, length, count);
        System.arraycopy(data, index + length, data, index, count - index - length);
        count -= length;
    }

    public byte[] getRange(int index, int length)
    {
        checkRange(index, length, count);
        return Arrays.copyOfRange(data, index, index + length);
    }

    public byte[] toArray()
    {
        return Arrays.copyOf(data, count);
    }
}
