/*
 * Turns an Integer into its decimal text; a null value throws NullPointerException.
 */
package app.core;

public class IntegerFormatter
{
  public static String integerToString(Integer value)
  {
    return value.toString();
  }
}
