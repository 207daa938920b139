/*
 * Mutable holder for a byte array with offset, length and capacity values; the setters store each
 * value as given, with no check against the array or against one another.
 */
package app.core;

public class ByteBufferSlice
{
	private byte[] data;

	public byte[] getData()
	{
		return this.data;
	}

	private int offset;

	public int getOffset()
	{
		return this.offset;
	}

	private int length;

	public int getLength()
	{
		return this.length;
	}

	private int capacity;

	public int getCapacity()
	{
		return this.capacity;
	}

	public void setData(byte[] value)
	{
		this.data = value;
	}

	public void setOffset(int value)
	{
		this.offset = value;
	}

	public void setLength(int value)
	{
		this.length = value;
	}

	public void setCapacity(int value)
	{
		this.capacity = value;
	}
}
