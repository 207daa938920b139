/*
 * Copies part of a String array into a new array whose component type is loaded with Class.forName
 * from a name built by decodeText. copyTail copies from start to the end by working out the count
 * and handing off to copyRange.
 */
package app.core;

import java.lang.reflect.Array;

public class ArrayUtils {
    private static final byte[] encodedData = new byte[] { 41, -46, 61, -93, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
    private static int decodeSeed = 49;

    public ArrayUtils() {
    }

    public static String[] copyTail(String[] source, int start) throws ClassNotFoundException {
        int length = ArrayUtil.lengthOf(source);
        // A start beyond the length gives a negative count, and Array.newInstance then throws
        // NegativeArraySizeException.
        int count = length - start;
        return copyRange(source, start, count);
    }

    public static String[] copyRange(String[] source, int start, int count) throws ClassNotFoundException {
        // The cast to String[] needs the loaded class to be String.
        String[] result = (String[]) Array.newInstance(Class.forName(decodeText(0, -1, 0).intern()), count);

        for(int index = 0; index < count; ++index) {
            result[index] = source[start + index];
        }

        return result;
    }

    // Decodes a string from the embedded byte table
    private static String decodeText(int lengthSeed, int start, int valueSeed) {
        int current = valueSeed * 4 + 106;
        int index = 0;
        int position = start + 4;
        byte[] data = encodedData;
        int length = lengthSeed * 2 + 16;
        byte[] result = new byte[length];
        int last = length - 1;
        if(data == null) {
            current = last + current + 2;
        }
        while(true) {
            result[index] = (byte) current;
            position++;
            if(index++ == last) {
                return new String(result, 0);
            }
            current = current + data[position] + 2;
        }
    }
}
