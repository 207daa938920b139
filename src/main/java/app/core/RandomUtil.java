package app.core;

/**
 * Math helpers (bounds, absolute value, rounding, powers).
 */
public class RandomUtil {
    public static int max(int a, int b) { return Math.max(a, b); }
    public static long max(long a, long b) { return Math.max(a, b); }
    public static float max(float a, float b) { return Math.max(a, b); }

    public static int min(int a, int b) { return Math.min(a, b); }
    public static long min(long a, long b) { return Math.min(a, b); }

    /** The larger of value and minimum. */
    public static int atLeast(int value, int minimum) { return Math.max(value, minimum); }

    /** The smaller of value and maximum. */
    public static int atMost(int value, int maximum) { return Math.min(value, maximum); }

    /** Caps value at maximum. */
    public static int clamp(int value, int maximum) { return Math.min(value, maximum); }

    /** Raises value to at least minimum. */
    public static float clamp(float value, float minimum) { return Math.max(value, minimum); }

    public static int abs(int value) { return Math.abs(value); }

    public static double ceil(double value) { return Math.ceil(value); }

    public static double pow(double x, double y) { return Math.pow(x, y); }
}
