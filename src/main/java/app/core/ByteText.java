/*
 * Converts a boxed Byte to its decimal text; a null input throws NullPointerException.
 */
package app.core;

public class ByteText {
	public static String byteToString(Byte input) 
	{
		return input.toString();
	}
}
