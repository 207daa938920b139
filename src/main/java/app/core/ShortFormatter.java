/*
 * Converts a boxed Short to its decimal text; a null argument throws NullPointerException.
 */
package app.core;

public class ShortFormatter
{
    public static String toShortString(Short s)
    {
        return s.toString();
    }
}
