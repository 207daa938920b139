/*
 * Static string helpers that take substrings by start and length, use {n} placeholders and accept
 * StringComparison modes. Besides joining, concatenation, case-insensitive search and trimming
 * trailing characters, it splits by several separators. format rewrites {0}..{n-1} into positional
 * %n$s specifiers with convertPlaceholders, then calls String.format. No state carries between
 * calls. split2 is the only method that uses the private decode and its static byte table, to name
 * the element class of its result array.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Byte table read only by decode, which split2 alone calls.
     */
    private static final byte[] encodedBytes = new byte[] { 71, -41, -118, 60, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9, };
    private static int decodeSeed = 176;

    public static String defaultText = "";

    /**
     * Each item's toString() is appended with no separator, so every item must be non-null; ["a",
     * 1] gives "a1".
     */
    public static String join(Object[] items) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            builder.append(item.toString());
        }
        return builder.toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /**
     * The separator goes only between items: ("-", ["a","b","c"]) gives "a-b-c", and an empty
     * array gives "".
     */
    public static String join(String separator, String[] items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.toString();
    }

    /**
     * Splits on each separator in turn, re-splitting every piece already produced. With no
     * separators it returns a one-element array holding the whole string.
     */
    public static String[] split2(String string, char[] seperators) throws ClassNotFoundException {
        java.util.List<String> resultList = new ArrayList<>();
        if (seperators.length > 0) {
            resultList.add(string);
            for (Character separator : seperators) {
                for (int index = 0; index < resultList.size(); index++) {
                    // Pattern.quote makes the separator literal, so '.' or '|' split on that
                    // character rather than acting as regex syntax. String.split drops trailing
                    // empty pieces, so "a,," split on ',' gives just "a".
                    String[] splitValues = resultList.get(index).split(Pattern.quote(separator.toString()));
                    resultList.remove(index);
                    for (int currentIndex = 0; currentIndex < splitValues.length; currentIndex++) {
                        resultList.add(index + currentIndex, splitValues[currentIndex]);
                    }
                    // Skips the pieces just inserted so this pass does not split them again. For
                    // "a,b;c" with [',', ';'], the ',' pass gives [a, b;c] and the ';' pass gives
                    // [a, b, c].
                    index += splitValues.length - 1;
                }
            }
        }
        else {
            resultList.add(string);
        }
        // The result array's element class is loaded by the name decode(0, 0, 0) returns, which is
        // why the method declares ClassNotFoundException.
        String cls = decode(0, 0, 0).intern();
        return resultList.toArray((String[]) Array.newInstance(Class.forName(cls), 0));
    }

    public static boolean isNullOrEmpty(String value) {
        // Only null or exactly "" counts as empty; whitespace such as " " does not.
        return value == null || value.equals("");
    }

    public static int indexOf2(String string, String substring) {
        return string.indexOf(substring);
    }

    /**
     * The three ignore-case modes lowercase both strings with the default locale before searching;
     * every other mode is a plain case-sensitive indexOf.
     */
    public static int indexOf3(String string, String substring, StringComparison comparison) {
        if (comparison == StringComparison.CurrentCultureIgnoreCase || comparison == StringComparison.InvariantCultureIgnoreCase || comparison == StringComparison.OrdinalIgnoreCase) {
            return string.toLowerCase().indexOf(substring.toLowerCase());
        }
        else {
            return string.indexOf(substring);
        }
    }

    /**
     * Uses the same rule as indexOf3: the ignore-case modes compare lowercased copies, and all
     * other modes compare exactly.
     */
    public static boolean startsWith2(String string, String substring, StringComparison comparison) {
        if (comparison == StringComparison.CurrentCultureIgnoreCase || comparison == StringComparison.InvariantCultureIgnoreCase || comparison == StringComparison.OrdinalIgnoreCase) {
            return string.toLowerCase().startsWith(substring.toLowerCase());
        }
        else {
            return string.startsWith(substring);
        }
    }

    /**
     * Dispatches on argument count to the fixed-arity overloads; zero arguments return the pattern
     * untouched, so its {n} markers stay literal.
     */
    public static String format(String staticString, Object[] args) {
        switch (args.length) {
            case 0:
                return staticString;
            case 1:
                return format(staticString, args[0]);
            case 2:
                return format(staticString, args[0], args[1]);
            case 3:
                return format(staticString, args[0], args[1], args[2]);
            case 4:
                return format(staticString, args[0], args[1], args[2], args[3]);
            case 5:
                return format(staticString, args[0], args[1], args[2], args[3], args[4]);
            // Arrays of six or more all land here, so only the first six arguments are used and
            // the rest are ignored.
            default:
                return format(staticString, args[0], args[1], args[2], args[3], args[4], args[5]);
        }
    }

    public static String format(String staticString, Object arg1) {
        String format = convertPlaceholders(staticString, 1);
        return String.format(format, arg1);
    }

    public static String format(String staticString, Object arg1, Object arg2) {
        String format = convertPlaceholders(staticString, 2);
        return String.format(format, arg1, arg2);
    }

    public static String format(String staticString, Object arg1, Object arg2, Object arg3) {
        String format = convertPlaceholders(staticString, 3);
        return String.format(format, arg1, arg2, arg3);
    }

    public static String format(String staticString, Object arg1, Object arg2, Object arg3, Object arg4) {
        String format = convertPlaceholders(staticString, 4);
        return String.format(format, arg1, arg2, arg3, arg4);
    }

    public static String format(String staticString, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        String format = convertPlaceholders(staticString, 5);
        return String.format(format, arg1, arg2, arg3, arg4, arg5);
    }

    public static String format(String staticString, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) {
        String format = convertPlaceholders(staticString, 6);
        return String.format(format, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    /**
     * Replaces {0} through {count-1} with %1$s through %count$s. For example ("{0} of {1}", 2)
     * gives "%1$s of %2$s", and a {2} in it would stay literal.
     */
    public static String convertPlaceholders(String string, int count) {
        String result = string;
        for (int i = 0; i < count; i++) {
            // Locale.US keeps the index digits ASCII. The %% in the template yields a literal % in
            // the replacement.
            result = result.replace(String.format(Locale.US, "{%d}", i), String.format(Locale.US, "%%%d$s", i + 1));
        }
        return result;
    }

    public static String toLower(String str) {
        return str.toLowerCase();
    }

    public static String toUpper(String str) {
        return str.toUpperCase();
    }

    public static int length(String str) {
        return str.length();
    }

    /**
     * Takes a length, not an end index: ("abcdef", 1, 3) gives "bcd"; start plus length past the
     * end throws.
     */
    public static String substring(String str, int startIndex, int length) {
        return str.substring(startIndex, startIndex + length);
    }

    /**
     * The characters are placed together inside a regex character class.
     */
    public static String trimEnd(String str, char[] charsToTrim) {
        StringBuilder s = new StringBuilder();
        for (char c : charsToTrim) {
            s.append(c);
        }
        // Removes any run of the listed characters at the end only; "a..;" with ['.', ';'] uses
        // "[.;]+$" and gives "a".
        return str.replaceAll("[" + s.toString() + "]+$", "");
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decode(int expKey1, int expKey2, int multKey2) {
        byte[] dataBytes = encodedBytes;
        // The first output byte is 106 - multKey2 * 4.
        int tempVal = 106 - multKey2 * 4;
        // Output length is 16 - expKey1 * 3, and the table is read from index 4 - expKey2 * 3
        // onward.
        byte[] tempData = new byte[16 - expKey1 * 3];
        int tempFinal = tempData.length - 1;
        int tempKey = 0;
        int tempIndexA = 4 - expKey2 * 3;
        int tempLength = tempVal;
        if (dataBytes == null) {
            int previousIndex = tempIndexA;
            tempIndexA++;
            tempLength = previousIndex - tempLength + 2;
        }
        do {
            tempData[tempKey] = (byte)tempLength;
            tempKey++;
            if (tempKey == tempFinal + 1) {
                break;
            }
            // Each later byte is the previous value minus the current table byte plus 2. The loop
            // stops after the last slot is filled, so it reads one fewer table byte than it
            // writes.
            tempLength = tempLength - dataBytes[tempIndexA] + 2;
            tempIndexA++;
        } while (true);
        // The hibyte constructor maps each byte to a char with high byte 0.
        return new String(tempData, 0);
    }

}
