/*
 * Reads and writes 16-bit shorts and 32-bit floats at an offset in a byte array, least significant
 * byte first. Callers must leave 2 or 4 bytes from the offset.
 */
package app.core;

public class LittleEndianCodec
{
	public static short readShort(byte[] bytes, int offset)
	{
		short toReturn = 0;
		// Masking with 0xff stops sign extension; for example, bytes 0x34 then 0x12 give 0x1234.
		toReturn |= (bytes[0 + offset] & 0xff) << 0;
		toReturn |= (bytes[1 + offset] & 0xff) << 8;
		// The compound assignment narrows to short, so values above 0x7FFF become negative; bytes
		// 0xFF, 0xFF give -1.
		return toReturn;
	}

	public static void writeShort(short value, byte[] bytes, int offset)
	{
		bytes[0 + offset] = (byte)((value >> 0) & 0xff);
		bytes[1 + offset] = (byte)((value >> 8) & 0xff);
	}

	public static float readFloat(byte[] bytes, int offset)
	{
		int _int = 0;
		_int |= (bytes[0 + offset] & 0xff) << 0;
		_int |= (bytes[1 + offset] & 0xff) << 8;
		_int |= (bytes[2 + offset] & 0xff) << 16;
		_int |= (bytes[3 + offset] & 0xff) << 24;
		// The bit pattern is reinterpreted, not converted, so writeFloat followed by readFloat
		// returns the same float bits.
		return Float.intBitsToFloat(_int);
	}

	public static void writeFloat(float value, byte[] bytes, int offset)
	{
		// floatToIntBits collapses every NaN to one canonical pattern before the bytes are
		// written.
		int _int = Float.floatToIntBits(value);
		bytes[0 + offset] = (byte)((_int >> 0) & 0xFF);
		bytes[1 + offset] = (byte)((_int >> 8) & 0xFF);
		bytes[2 + offset] = (byte)((_int >> 16) & 0xFF);
		bytes[3 + offset] = (byte)((_int >> 24) & 0xFF);
	}
}
