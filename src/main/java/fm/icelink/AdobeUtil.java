package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.lang.reflect.Array;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AdobeUtil
{
	/**
	* Converts a FREObject to a Java String.
	*/
	public static String toString(FREObject freObject)
	{
		return freObject == null ? null : (String)freObject.getAsString();
	}

	/**
	* Converts a Java String to a FREObject.
	*/
	public static FREObject fromString(String javaObject)
	{
		return javaObject == null ? null : FREObject.newObject(javaObject);
	}

	/**
	* Converts a FREArray of Strings to a Java String array.
	*/
	public static String[] toStrings(FREArray freObjectArray)
	{
		if (freObjectArray == null)
		{
			return null;
		}

		int length = (int)freObjectArray.getLength();

		String[] javaObjectArray;
		try 
		{
			// Any Throwable from reflective array creation reaches the caller unchanged and
			// unwrapped, through rethrow.
			javaObjectArray = (String[])Array.newInstance(Class.forName(decodeString(-1, 0, 0).intern()), length);
		}
		catch (Throwable undeclared) { throw rethrow(undeclared); }

		for (int i=0; i < javaObjectArray.length; i++)
		{
			javaObjectArray[i] = AdobeUtil.toString((FREObject)freObjectArray.getObjectAt(i));
		}

		return javaObjectArray;
	}

	/**
	* Converts a Java String array to a FREArray of Strings.
	*/
	public static FREArray fromStrings(String[] javaObjectArray)
	{
		if (javaObjectArray == null)
		{
			return null;
		}

		FREArray freObjectArray = FREArray.newArray(javaObjectArray.length);

		for (int i=0; i < javaObjectArray.length; i++)
		{
			freObjectArray.setObjectAt(i, AdobeUtil.fromString((String)javaObjectArray[i]));
		}

		return freObjectArray;
	}

	/**
	* Converts a FREByteArray to a Java byte array.
	*/
	public static byte[] toData(FREObject freObject)
	{
		return toData(freObject, 0, -1);
	}

	/**
	* Converts a FREByteArray to a Java byte array.
	*/
	public static byte[] toData(FREObject freObject, int offset, int length)
	{
		if (freObject == null)
		{
			return null;
		}

		// Throws ClassCastException if freObject is not a byte array. Between acquire and release
		// the ByteBuffer is valid, so release must follow every successful acquire.
		FREByteArray byteArray = (FREByteArray)freObject;
		byteArray.acquire();
		ByteBuffer byteBuffer = byteArray.getBytes();

		// A length of -1 means the rest of the array: a 10-byte array with offset 4 yields the last 6 bytes.
		if (length == -1) length = (int)byteArray.getLength() - offset;
		byte[] data = new byte[length];

		((Buffer)byteBuffer).position(offset);
		byteBuffer.get(data, 0, length);

		byteArray.release();
		return data;
	}

	/**
	* Converts a byte array to a FREByteArray.
	*/
	public static FREObject fromData(byte[] byteArray)
	{
		// A null array gives length 0 here, and the overload then returns null.
		return fromData(byteArray, 0, byteArray == null ? 0 : byteArray.length);
	}

	/**
	* Converts a byte array to a FREByteArray.
	*/
	public static FREObject fromData(byte[] byteArray, int offset, int length)
	{
		if (byteArray == null)
		{
			return null;
		}

		FREByteArray freByteArray = FREByteArray.newByteArray();
		// The length is set before acquire, so the buffer from getBytes already has room for
		// length bytes.
		freByteArray.setProperty("length", FREObject.newObject(length));
		freByteArray.acquire();
		ByteBuffer byteBuffer = freByteArray.getBytes();

		// Copy the data.
		byteBuffer.put(byteArray, offset, length);

		freByteArray.release();

		return freByteArray;
	}

	/**
	* Converts a Java array of byte arrays to a FREArray of FREByteArrays.
	*/
	public static FREArray fromDatas(byte[][] byteArrayArray)
	{
		if (byteArrayArray == null)
		{
			return null;
		}

		FREArray freByteArrayArray = FREArray.newArray(byteArrayArray.length);

		for (int i=0; i < byteArrayArray.length; i++)
		{
			// Each element is converted on its own; a null element becomes a null entry.
			freByteArrayArray.setObjectAt(i, AdobeUtil.fromData((byte[])byteArrayArray[i]));
		}

		return freByteArrayArray;
	}

	// Decodes a string constant from encodedBytes.
	private static String decodeString(int offset, int startAdjust, int lengthAdjust)
	{
		byte[] data = encodedBytes;
		int ch = 106 - startAdjust * 4;
		int count = 0;
		int index = offset + 4;
		int length = lengthAdjust * 2 + 16;
		byte[] chars = new byte[length];
		int last = length - 1;
		if (data == null)
		{
			ch = ch + -last + 2;
		}
		while (true)
		{
			index++;
			chars[count] = (byte) ch;
			if (count == last)
			{
				return new String(chars, 0);
			}
			byte b = data[index];
			count++;
			ch = ch + -b + 2;
		}
	}

	/**
	 * Generic erasure lets a checked Throwable escape without a throws clause; the
	 * RuntimeException return type lets callers write "throw rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static final byte[] encodedBytes = { 'S', -98, -124, -114, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9 };

	private static int seed = 220;

}
