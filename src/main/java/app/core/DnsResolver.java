/*
 * Starts an asynchronous DnsLookupTask that reports resolved names to the callback along with the
 * caller's state. If building or starting the task throws, the error is logged and the callback
 * still gets an empty array, whose element class name comes from decodeText.
 */
package app.core;

import fm.DoubleAction;

import java.lang.reflect.Array;

public abstract class DnsResolver {

    public static void resolveDnsName(String dnsName, DoubleAction<String[], Object> callback, Object state)
            throws ClassNotFoundException {
        try {
            final DnsLookupTask task = new DnsLookupTask(dnsName, callback, state);
            task.start();
        } catch (Exception e) {
            final String msg = StringUtils.format("Could not resolve DNS name '{0}'.", (Object) dnsName);
            AppLog.logError(msg, e);
            ((DoubleAction) callback).invoke(Array.newInstance(Class.forName(decodeText(0, 0, 0).intern()), 0), state);
        }
    }

    private final static byte[] encodedText = new byte[] {
        64, 76, 91, 13, 11, -19, 23, 53, -60, 13,
        -11, 9, 59, -35, -31, 4, 11, -3, 9
        };
    private static int decodeKey = 52;

    /**
     * Builds a string with one byte per character and a zero high byte. The first byte is step,
     * and each later one is the previous byte minus buffer[index] plus 2; the arguments set the
     * start index, the starting step and the length.
     */
    private static String decodeText(int num1, int num2, int num3) {
        int index = (num1 * 3 + 4);
        int textIndex = 0;
        byte[] buffer = encodedText;
        int step = (106 - num2 * 3);
        int length = (16 - num3 * 2);

        byte[] textData = new byte[length];
        if (buffer == null) { step = length + -step + 2; index++; }
        while (true) {
            int current = textIndex;
            textIndex++;
            textData[current] = (byte) step;
            if (textIndex == length) {
                return new String(textData, 0);
            }
            step = step + -buffer[index] + 2;
            index++;
        }
    }
}
