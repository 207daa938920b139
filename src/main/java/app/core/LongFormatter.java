package app.core;

public class LongFormatter
{
  public static String format(Long value)
  {
    // A null value throws NullPointerException here.
    return value.toString();
  }
}
