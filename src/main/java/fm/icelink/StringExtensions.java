/*
 * Splits text into lines, trims each one and drops the ones left empty, then returns what remains
 * as a String array. The element type of that array is a class found by name, using a string that
 * decode builds from the encodedBytes table.
 */
package fm.icelink;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ListAccess;
import app.core.StringUtils;

class StringExtensions
{
	/**
	 * Splits a string into an array of trimmed non-empty strings. The string will be split on newline characters.
	 */
	public static String[] splitAndClean(String data) throws ClassNotFoundException {
		// The input is split on '\n' only, so a '\r' left by CRLF line endings is removed later by
		// trim.
		ArrayList linesList = ListAccess.toArrayList(StringUtils.split2(data, new char [] { '\n' }));
		for (int i = 0; i < ListAccess.size(linesList); i++)
		{
			ListAccess.asList(linesList).set(i, ((String) ListAccess.asList(linesList).get(i)).trim());

			if (StringUtils.isNullOrEmpty((String) ListAccess.asList(linesList).get(i)))
			{
				ListAccess.removeAt(linesList, i);
				// Removing at i shifts the next line into slot i, so the index steps back to check
				// that line on the next pass.
				i--;
			}
		}
		// The zero-length array built by reflection gives toArray its element type, so toArray
		// returns a correctly typed array that can then be cast.
		String[] lines = (String[]) linesList.toArray((Object[]) Array.newInstance(Class.forName(decode(0, 0, 0).intern()), 0));
		return lines;
	}

	public StringExtensions() {}

	/**
	 * Decodes a string from the encoded byte table.
	 */
	private static String decode(int offset, int lengthAdjust, int base) {
		int current = base * 2 + 106;
		int position = 0;
		int sourceIndex = offset * 2 + 4;
		byte[] source = encodedBytes;
		// The output size is 16 bytes less three per lengthAdjust, and each output byte after the
		// first is the previous byte plus the next table byte plus 2.
		int length = 16 - lengthAdjust * 3;
		byte[] result = new byte[length];
		int last = length - 1;
		if (source == null) {
			current = last + sourceIndex + 2;
			sourceIndex++;
		}
		while (true) {
			result[position] = (byte) current;
			if (position == last) {
				return new String(result, 0);
			}
			position++;
			current = current + source[sourceIndex] + 2;
			sourceIndex++;
		}
	}

	private static int stringKey = 120;

	private static final byte[] encodedBytes = new byte[] { 30, 90, 104, 90, (byte)245, 19, (byte)233, (byte)203, 60, (byte)243, 11, (byte)247, (byte)197, 35, 31, (byte)252, (byte)245, 3, (byte)247, };
}
