/*
 * Reads sequentially from a byte array. It starts at a chosen offset, and read advances a cursor
 * past each chunk it copies out.
 */
package app.core;

public class ByteBufferReader {
	
	private byte[] bytes;
	private int position = 0;
	private int start = 0; 
	
	public ByteBufferReader(byte[] newbytes, int newstart)
	{
		bytes = newbytes;
		position = newstart;
		start = newstart;
	}
	
	public ByteBufferReader(byte[] newbytes)
	{
		this(newbytes, 0);
	}
	
	public int available()
	{
		return (ArrayUtil.lengthOf(bytes)-position);
	}
		
	/**
	 * Clamps count to what remains, so a read at the end returns 0. For example, with 10 bytes
	 * left and count 16, it copies 10 bytes and returns 10.
	 */
	public int read(byte[] buffer, int start, int count)
	{	
		if(count>=available())
		{
			count = available();
		}
		ByteUtils.copyBytes(bytes, position, buffer, start, count);
		position += count;
		return count;
	}
	
}
