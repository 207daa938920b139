/*
 * Produces random bytes with java.util.Random: nextBytes sizes a new array, and fillRandomBytes
 * draws into a temporary array and copies it in element by element.
 */
package app.core;

import java.util.Random;

public class RandomUtils
{
	
	/**
	 * A new array of count random bytes.
	 */
	public static byte[] nextBytes(int count)
	{
		byte[] bytes = new byte[count];
		fillRandomBytes(new Random(), bytes);
		return bytes;
	}
	
	public static void fillRandomBytes(Random random, byte[] buffer)
	{
		byte[] helperBuffer = new byte[buffer.length];
		random.nextBytes(helperBuffer);
		for(int i = 0; i < buffer.length; i++) {
			buffer[i] = helperBuffer[i];
		}
	}

}
