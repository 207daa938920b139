package fm;

import java.security.SecureRandom;

/**
 * Random numbers, bytes and strings. Ranges take an inclusive minimum and an exclusive maximum.
 */
public class Randomizer
{
    private static final String StringCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private SecureRandom _random = new SecureRandom();

    /**
     * A non-negative int.
     */
    public int nextInt()
    {
        return _random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * An int from 0 up to, not including, maxValue.
     */
    public int nextIntBelow(int maxValue)
    {
        return _random.nextInt(maxValue);
    }

    /**
     * An int from minValue up to, not including, maxValue.
     */
    public int nextIntInRange(int minValue, int maxValue)
    {
        return minValue + _random.nextInt(maxValue - minValue);
    }

    /**
     * Fills the array with random bytes.
     */
    public void nextBytes(byte[] buffer)
    {
        _random.nextBytes(buffer);
    }

    /**
     * A double from 0.0 up to, not including, 1.0.
     */
    public double nextDouble()
    {
        return _random.nextDouble();
    }

    /**
     * A string of the given length made of letters and digits.
     */
    public String nextString(int length)
    {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
        {
            sb.append(StringCharacters.charAt(_random.nextInt(StringCharacters.length())));
        }
        return sb.toString();
    }
}
