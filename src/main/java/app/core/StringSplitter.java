/*
 * Splits a string on a multi-character delimiter, matching it one character at a time and backing
 * up after a partial match. Tokens are collected in an ArrayList and copied into an array whose
 * element class is named by decodeString.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Делит строку на массив по делителю
 */
public class StringSplitter
{
    /**
     * (Tokenizes) splits a String into tokens.
     *
     * @param str                The string to split.
     * @param delimiter The delimiter string.
     * @return Array of tokens.
     */
    public static String[] split(String str, String delimiter) throws Exception
    {
        char ch, delim;

        if (str == null)
            throw new Exception("str cannot be null.");

        if (delimiter == null)
            throw new Exception("delimiter cannot be null.");

        // An empty delimiter is not searched for; the whole input comes back as the only element.
        if (StringUtils.length(delimiter) == 0)
        {
            String[] array = (String[])Array.newInstance(Class.forName(decodeString(-1, 0, 0).intern()), 1);
            array[0] = str;
            return array;
        }

        int delimiterIndex = 0;
        int strStartIndex = 0;
        ArrayList<String> strings = new ArrayList<String>();

        for (int i = 0; i < StringUtils.length(str); i++)
        {
            ch = str.charAt(i);
            delim = delimiter.charAt(delimiterIndex);

            if (ch == delim)
            {
                // When the last delimiter character matches, the token ends where the delimiter
                // began: for "a::b" split on "::", i = 2 and delimiterIndex = 1 give start 0 and
                // 2-1-0 = 1 character, "a".
                if (delimiterIndex == (StringUtils.length(delimiter) - 1))
                {
                    strings.add(StringUtils.substring(str, strStartIndex, i - delimiterIndex - strStartIndex));
                    strStartIndex = i + 1;
                    delimiterIndex = 0;
                    continue;
                }

                delimiterIndex++;
                continue;
            }

            // On a mismatch, i moves back by the matched count so the loop's i++ retries from the
            // second character of the failed match: "x::y" split on ":y" yields "x:" and then an
            // empty string.
            i -= delimiterIndex;
            delimiterIndex = 0;
        }

        // The rest after the last delimiter is always added, so a trailing delimiter or an empty
        // input gives a final empty token.
        strings.add(str.substring(strStartIndex));

        String[] array = strings.toArray((String[])Array.newInstance(Class.forName(decodeString(-1, 0, 0).intern()), 0));

        return array;
    }

    private static int seed = 0x8f;
    private static final byte[] encodedBytes = new byte[]{
            0x66, -0x28, -0x69, 0x46, -0xb, 0x13, -0x17, -0x35, 0x3c, -0xd, 0xb, -0x9,
            -0x3b, 0x23, 0x1f, -0x4, -0xb, 0x3, -0x9};

    // Decodes an obfuscated string from encodedBytes
    private static String decodeString(int index, int sourceOffset, int delim)
    {
        // Builds 16 - sourceOffset*2 bytes; each byte after the first is the previous one plus the
        // next encodedBytes entry plus 2, read from index+5 onward.
        int sourceIndex = index + 4;
        int length = 16 - sourceOffset * 2;
        byte[] source = encodedBytes;
        int i = -1;
        int delta = delim * 2 + 106;
        byte[] into = new byte[length];
        int last = length - 1;

        if (source == null)
            delta = delta + sourceIndex + 2;

        while (true)
        {
            i++;
            into[i] = (byte)delta;
            sourceIndex++;

            if (i == last)
                return new String(into, 0);

            delta = delta + source[sourceIndex] + 2;
        }
    }
}
