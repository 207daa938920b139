/*
 * Overloads return an array's length, chosen by the argument's static type; a null array throws
 * NullPointerException.
 */
package app.core;

public class ArrayUtil
{
	
	/**
	 * Reference arrays such as String[] also land here through array covariance.
	 */
	public static int lengthOf(Object[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(byte[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(boolean[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(short[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(int[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(long[] value)
	{
		return value.length;
	}
	
	public static int lengthOf(float[] value)
	{
		return value.length;
	}
}
