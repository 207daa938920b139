/*
 * Joins array elements into one string with a separator between them, over the whole array or over
 * the half-open range [startIndex, endIndex).
 */
package app.core;

public class ArrayJoiner
{
	public static String join(Object[] array, String separator)
	{
		if (array == null)
		{
			return null;
		}
		return ArrayJoiner.join(array, separator, 0, array.length);
	}

	public static String join(Object[] array, String separator, int startIndex, int endIndex)
	{
		if (array == null)
		{
			return null;
		}
		if (separator == null)
		{
			separator = "";
		}
		int count = endIndex - startIndex;
		// An empty or reversed range returns "" rather than null, e.g. join(a, ",", 3, 3) gives
		// "".
		if (count <= 0)
		{
			return "";
		}
		StringBuilder builder = new StringBuilder(count * 16);
		for (int i = startIndex; i < endIndex; ++i)
		{
			if (i > startIndex)
			{
				builder.append(separator);
			}
			// A null element adds nothing, but its separators stay, so {"a", null, "b"} with ","
			// gives "a,,b".
			if (array[i] != null)
			{
				builder.append(array[i]);
			}
		}
		return builder.toString();
	}
}
