package app.core;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Byte conversion helpers. Because isLittleEndian always returns false, the "native" methods use
 * the same big-endian order as ByteBuffer's default.
 */
public class ByteUtils
{
  public static boolean isLittleEndian()
  {
    // This always returns false, so every branch that tests it takes the big-endian path and never
    // reverses bytes.
    return false;
  }
  
  public static byte toByte(int val)
  {
    return (byte)val;
  }
  
  /**
   * Converts a signed byte to an unsigned value.
   * @param b An 8 bit signed value.
   * @return An unsigned value.
   */
  public static int unsignedValue(byte b)
  {
    // For example, -1 becomes 255 and -128 becomes 128.
    int ret = b;
    if (ret < 0)
      ret += 256;
    return ret;
  }
  
  /**
   * Shifts the bits of a byte right, taking into account that byte's are treated as unsigned by default.
   * @param b The byte.
   * @param shift The number of bits to shift the value.
   * @return A byte with shifted bits.
   */
  public static byte shiftRight(byte b, int shift)
  {
    // Shifting the unsigned value avoids sign extension, so 0x80 shifted by 1 gives 0x40, not
    // 0xC0.
    return (byte)(unsignedValue(b) >> shift);
  }
  
  /**
   * Shifts the bits of a byte left.
   * @param b The byte.
   * @param shift The number of bits to shift the value.
   * @return A byte with shifted bits.
   */
  public static byte shiftLeft(byte b, int shift)
  {
    // Bits pushed past bit 7 are lost in the byte cast, so 0x81 shifted by 1 gives 0x02.
    return (byte)(unsignedValue(b) << shift);
  }
  
  /**
   * Compares two arrays of bytes.
   * @param array1 The first array to compare.
   * @param array2 The second array to compare.
   */
  public static boolean equalArrays(byte[] array1, byte[] array2)
  {
    // Two null arrays compare equal, and a null array never equals a non-null one.
    if (array1 == null && array2 == null)
      return true;
    else if (array1 == null || array2 == null)
      return false;
    if (array1.length != array2.length)
      return false;
    for (int x = 0; x < array1.length; x++)
    {
      // The method returns at the first mismatch, so its running time depends on where the arrays
      // differ.
      if (array1[x] != array2[x])
        return false;
    }
    return true;
  }
  
  /**
   * Compares two arrays of bytes.
   * @param array1 The first array to compare.
   * @param array2 The second array to compare.
   */
  public static boolean equalArraysScan(byte[] array1, byte[] array2)
  {
    if (array1 == null && array2 == null)
      return true;
    else if (array1 == null || array2 == null)
      return false;
    if (array1.length != array2.length)
      return false;
    // The loop keeps going after a mismatch, so it always covers the full length.
    boolean ret = true;
    for (int x = 0; x < array1.length; x++)
    {
      if (array1[x] != array2[x])
        ret = false;
    }
    return ret;
  }
  
  /**
   * Copies part of an array of bytes.
   * @param src The source array.
   * @param startIdx The start index.
   * @return A new array containing the copied bytes.
   */
  public static byte[] copyFrom(byte[] src, int startIdx)
  {
    // A startIdx equal to src.length gives an empty array, and a larger one throws
    // NegativeArraySizeException.
    return copyRange(src, startIdx, src.length - startIdx);
  }
  
  /**
   * Copies part of an array of bytes.
   * @param src The source array.
   * @param startIdx The start index.
   * @param length The number of bytes to copy.
   * @return A new array containing the copied bytes.
   */
  public static byte[] copyRange(byte[] src, int startIdx, int length)
  {
    // A negative length throws NegativeArraySizeException, and a range that runs past the end of
    // src throws ArrayIndexOutOfBoundsException.
    byte[] ret = new byte[length];
    for (int x = 0; x < length; x++)
    {
      ret[x] = src[startIdx + x];
    }
    return ret;
  }
  
  /**
   * Reverses all of the bytes in an array.
   * @param array The array to reverse.
   */
  public static void reverseBytes(byte[] array)
  {
    // The array is reversed in place, and the middle byte of an odd-length array stays where it
    // is.
    for (int x = 0; x < array.length / 2; x++)
    {
      byte temp = array[array.length - x - 1];
      array[array.length - x - 1] = array[x];
      array[x] = temp;
    }
  }
  
  /**
   * Copies part of an array of bytes.
   * @param src The source array of bytes.
   * @param srcIdx The start index of the source array of bytes.
   * @param dst The destination array of bytes.
   * @param dstIdx The start index of the destination array of bytes.
   * @param size The number of bytes to copy.
   */
  public static void copyBytes(byte[] src, int srcIdx, byte[] dst, int dstIdx, int size)
  {
    System.arraycopy(src, srcIdx, dst, dstIdx, size);
  }
  
  /**
   * Copies one value into an arrays of bytes.
   * @param array The array to copy the value into.
   * @param index The index to start copying the value into.
   * @param count The number of times to copy the value.
   * @param data The value to copy.
   */
  public static void fillBytes(byte[] array, int index, int count, int data)
  {
    // The range filled is from index up to but not including index + count, and only the low 8
    // bits of data are stored.
    Arrays.fill(array, index, index + count, (byte)data);
  }
  
  /**
   * Converts an array of bytes into a string of hexadecimal values.
   * @param data The array of bytes to convert.
   * @return A hexadecimal string.
   */
  public static String toHex(byte[] data)
  {
    return toHexRange(data, 0, data.length);
  }
  
  /**
   * Converts a range of an array of bytes into a string of hexadecimal values.
   * @param array An array of bytes.
   * @param startIdx The start index.
   * @param length The number of bytes to copy.
   * @return A hexadecimal string.
   */
  public static String toHexRange(byte[] array, int startIdx, int length)
  {
    StringBuilder builder = new StringBuilder();
    for (int x = startIdx; x < startIdx + length; x++)
    {
      // Each byte becomes two lowercase hex digits, for example 10 becomes "0a" and -1 becomes
      // "ff".
      String current = Integer.toHexString(unsignedValue(array[x]));
      if (current.length() == 1)
        builder.append('0');
      builder.append(current);
    }
    return builder.toString();
  }
  
  /**
   * Converts a string of hexadecimal values into an array of bytes.
   * @param data The string containing hexadecimal values.
   * @return An array of bytes.
   */
  public static byte[] fromHex(String data)
  {
    int len = data.length();
    // An odd-length string reaches charAt(len) on its last pair and throws
    // StringIndexOutOfBoundsException.
    byte[] ret = new byte[len / 2];
    for (int x = 0; x < len; x += 2)
    {
      // For example, "7f" gives (7 << 4) + 15 = 127, and "ff" gives 255, which is stored as -1.
      ret[x / 2] = (byte)((Character.digit(data.charAt(x), 16) << 4) + Character.digit(data.charAt(x + 1), 16));
    }
    return ret;
  }
  
  /**
   * Converts an array of bytes into a string of binary values.
   * @param array An array of bytes.
   * @param startIdx The start index.
   * @param length The number of bytes to copy.
   * @return A binary string.
   */
  public static String toBinary(byte[] array, int startIdx, int length)
  {
    StringBuilder sb = new StringBuilder(length * 8);
    for (int x = startIdx; x < startIdx + length; x++)
    {
      // The mask prevents the 32-bit sign-extended form, and the padding keeps 8 characters, so 5
      // becomes "00000101" and -1 becomes "11111111".
      sb.append(String.format("%8s", Integer.toBinaryString(array[x] & 0xFF)).replace(' ', '0'));
    }
    return sb.toString();
  }
  
  /**
   * Converts a string of binary values into an array of bytes.
   * @param value The string containing binary values.
   * @return An array of bytes.
   */
  public static byte[] fromBinary(String value)
  {
    // A length that is not a multiple of 8 returns an empty array rather than throwing.
    if (value.length() % 8 != 0)
      return new byte[0];
    
    byte[] ret = new byte[value.length() / 8];
    
    int i;
    for (i = 0; i < ret.length; i++)
    {
      int startIdx = i * 8;
      // A character other than 0 or 1 throws NumberFormatException. "11111111" parses to 255 and
      // is stored as -1.
      ret[i] = (byte)Integer.parseInt(value.substring(startIdx, startIdx + 8), 2);
    }
    return ret;
  }
  
  /**
   * Converts a boolean to an array of bytes.
   * @param value The boolean to convert.
   * @return An array of bytes.
   */
  public static byte[] booleanToBytes(boolean value)
  {
    byte[] ret = new byte[1];
    if (value)
      ret[0] = toByte(1);
    else
      ret[0] = toByte(0);
    return ret;
  }
  
  /**
   * Converts a 32 bit integer to an array of bytes.
   * @param value The 32 bit integer to convert.
   * @return An array of bytes.
   */
  public static byte[] intToBytes(int value)
  {
    byte[] result = new byte[4];
    // ByteBuffer writes big-endian by default, so 1 becomes {0, 0, 0, 1}.
    ByteBuffer.wrap(result).putInt(value);
    return result;
  }
  
  /**
   * Converts a 64 bit integer to an array of four bytes.
   * @param value The 64 bit integer to convert.
   * @return An array of bytes.
   */
  public static byte[] longToIntBytes(long value)
  {
    // This keeps the low 32 bits, which are bytes 4 to 7 in big-endian order, so 0x100000002L
    // becomes {0, 0, 0, 2}.
    byte[] longArray = longToBytes(value);
    if (isLittleEndian())
      return copyRange(longArray, 0, 4);
    else
      return copyRange(longArray, 4, 4);
  }
  
  /**
   * Converts a 64 bit integer to an array of bytes.
   * @param value The 64 bit integer to convert.
   * @return An array of bytes.
   */
  public static byte[] longToBytes(long value)
  {
    byte[] result = new byte[8];
    ByteBuffer.wrap(result).putLong(value);
    return result;
  }
  
  /**
   * Converts a 16 bit integer to an array of bytes.
   * @param value The 16 bit integer to convert.
   * @return An array of bytes.
   */
  public static byte[] shortToBytes(short value)
  {
    byte[] result = new byte[2];
    ByteBuffer.wrap(result).putShort(value);
    return result;
  }
  
  /**
   * Converts a 32 bit integer to an array of two bytes.
   * @param value The 32 bit integer to convert.
   * @return An array of bytes.
   */
  public static byte[] intToShortBytes(int value)
  {
    // This keeps the low 16 bits, so 0x12345 becomes {0x23, 0x45}.
    byte[] intArray = intToBytes(value);
    if (isLittleEndian())
      return copyRange(intArray, 0, 2);
    else
      return copyRange(intArray, 2, 2);
  }
  
  /**
   * Converts a boolean to an array of native bytes.
   * @param value The boolean to convert.
   * @return An array of native bytes.
   */
  public static byte[] booleanToNativeBytes(boolean value)
  {
    // The array holds a single byte, so reversing it would not change it.
    byte[] bytes = booleanToBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts a 32 bit integer to an array of native bytes.
   * @param value The 32 bit integer to convert.
   * @return An array of native bytes.
   */
  public static byte[] intToNativeBytes(int value)
  {
    byte[] bytes = intToBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts a 64 bit integer to an array of four native bytes.
   * @param value The 64 bit integer to convert.
   * @return An array of native bytes.
   */
  public static byte[] longToIntNativeBytes(long value)
  {
    byte[] bytes = longToIntBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts a 64 bit integer to an array of native bytes.
   * @param value The 64 bit integer to convert.
   * @return An array of native bytes.
   */
  public static byte[] longToNativeBytes(long value)
  {
    byte[] bytes = longToBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts a 16 bit integer to an array of native bytes.
   * @param value The 16 bit integer to convert.
   * @return An array of native bytes.
   */
  public static byte[] shortToNativeBytes(short value)
  {
    byte[] bytes = shortToBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts a 32 bit integer to an array of two native bytes.
   * @param value The 32 bit integer to convert.
   * @return An array of native bytes.
   */
  public static byte[] intToShortNativeBytes(int value)
  {
    byte[] bytes = intToShortBytes(value);
    if (isLittleEndian())
      reverseBytes(bytes);
    
    return bytes;
  }
  
  /**
   * Converts an array of bytes to a boolean.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A boolean.
   */
  public static boolean bytesToBoolean(byte[] buffer, int startIdx)
  {
    return buffer[startIdx] != 0;
  }
  
  /**
   * Converts an array of bytes to a 32 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 32 bit integer.
   */
  public static int bytesToInt(byte[] buffer, int startIdx)
  {
    // This reads 4 bytes at absolute index startIdx and throws IndexOutOfBoundsException when
    // fewer than 4 remain.
    return ByteBuffer.wrap(buffer).getInt(startIdx);
  }
  
  /**
   * Converts an array of bytes to a 16 bit unsigned integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 16 bit unsigned integer.
   */
  public static int bytesToUnsignedShort(byte[] buffer, int startIdx)
  {
    // The two bytes are zero-extended into an int, so the result is 0 to 65535. {0xFF, 0xFF} gives
    // 65535, where bytesToShort gives -1.
    byte[] bytes = new byte[4];
    if (isLittleEndian())
    {
      bytes[0] = buffer[startIdx];
      bytes[1] = buffer[startIdx + 1];
      bytes[2] = 0;
      bytes[3] = 0;
    }
    else
    {
      bytes[0] = 0;
      bytes[1] = 0;
      bytes[2] = buffer[startIdx];
      bytes[3] = buffer[startIdx + 1];
    }
    
    return bytesToInt(bytes, 0);
  }
  
  /**
   * Converts an array of bytes to a 64 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 64 bit integer.
   */
  public static long bytesToLong(byte[] buffer, int startIdx)
  {
    return ByteBuffer.wrap(buffer).getLong(startIdx);
  }
  
  /**
   * Converts an array of bytes to a 64 bit integer from a 32 bit unsigned integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 64 bit integer.
   */
  public static long bytesToLongFromInt(byte[] buffer, int startIdx)
  {
    // The four bytes are zero-extended into a long, so {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295
    // rather than -1.
    byte[] longBytes = new byte[8];
    if (isLittleEndian())
    {
      longBytes[0] = buffer[startIdx];
      longBytes[1] = buffer[startIdx + 1];
      longBytes[2] = buffer[startIdx + 2];
      longBytes[3] = buffer[startIdx + 3];
      longBytes[4] = 0;
      longBytes[5] = 0;
      longBytes[6] = 0;
      longBytes[7] = 0;
    }
    else
    {
      longBytes[0] = 0;
      longBytes[1] = 0;
      longBytes[2] = 0;
      longBytes[3] = 0;
      longBytes[4] = buffer[startIdx];
      longBytes[5] = buffer[startIdx + 1];
      longBytes[6] = buffer[startIdx + 2];
      longBytes[7] = buffer[startIdx + 3];
    }
    
    return bytesToLong(longBytes, 0);
  }
  
  /**
   * Converts an array of bytes to a 16 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 16 bit integer.
   */
  public static short bytesToShort(byte[] buffer, int startIdx)
  {
    return ByteBuffer.wrap(buffer).getShort(startIdx);
  }
  
  /**
   * Converts an array of native bytes to a boolean.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A boolean.
   */
  public static boolean nativeBytesToBoolean(byte[] buffer, int startIdx)
  {
    // The bytes are copied first, so reversing the copy never changes the caller's buffer.
    byte[] temp = new byte[1];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToBoolean(temp, 0);
  }
  
  /**
   * Converts an array of native bytes to a 32 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 32 bit integer.
   */
  public static int nativeBytesToInt(byte[] buffer, int startIdx)
  {
    // The bytes are copied first, so reversing the copy never changes the caller's buffer. Fewer
    // than 4 bytes after startIdx throws ArrayIndexOutOfBoundsException.
    byte[] temp = new byte[4];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToInt(temp, 0);
  }
  
  /**
   * Converts an array of native bytes to a 16 bit unsigned integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 16 bit unsigned integer.
   */
  public static int nativeBytesToUnsignedShort(byte[] buffer, int startIdx)
  {
    // The bytes are copied first, so the caller's buffer is never reversed, and the result stays
    // unsigned, from 0 to 65535.
    byte[] temp = new byte[2];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToUnsignedShort(temp, 0);
  }
  
  /**
   * Converts an array of native bytes to a 64 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 64 bit integer.
   */
  public static long nativeBytesToLong(byte[] buffer, int startIdx)
  {
    // The bytes are copied first, so reversing the copy never changes the caller's buffer. Fewer
    // than 8 bytes after startIdx throws ArrayIndexOutOfBoundsException.
    byte[] temp = new byte[8];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToLong(temp, 0);
  }
  
  /**
   * Converts an array of native bytes to a 64 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 64 bit integer.
   */
  public static long nativeBytesToLongFromInt(byte[] buffer, int startIdx)
  {
    // Four bytes are copied and then zero-extended, so the result is never negative.
    byte[] temp = new byte[4];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToLongFromInt(temp, 0);
  }
  
  /**
   * Converts an array of native bytes to a 16 bit integer.
   * @param buffer The array of bytes.
   * @param startIdx The index of the bytes.
   * @return A 16 bit integer.
   */
  public static short nativeBytesToShort(byte[] buffer, int startIdx)
  {
    // The bytes are copied first. Unlike nativeBytesToUnsignedShort, this result is signed, so
    // {0xFF, 0xFF} gives -1.
    byte[] temp = new byte[2];
    int x;
    for (x = 0; x < temp.length; x++)
    {
      temp[x] = buffer[startIdx + x];
    }
    
    if (isLittleEndian())
    {
      reverseBytes(temp);
    }
    
    return bytesToShort(temp, 0);
  }
}
