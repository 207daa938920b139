/*
 * Static helpers that put all use of one shared Randomizer behind a private lock, so callers on
 * different threads never use the generator at the same time. Each method takes the lock, draws
 * one value or fills one buffer, and releases the lock on return. nextLong is derived from
 * nextDouble instead of a direct long draw.
 */
package app.core;

import fm.Randomizer;

public abstract class SyncRandom {
    private static Randomizer random = new Randomizer();
    /**
     * A private lock object instead of the class itself, so synchronization here does not contend
     * with other code that locks SyncRandom.class.
     */
    private static Object lock = new Object();

    public static int nextIntInRange(int i, int i2) {
        int value;
        synchronized(lock) {
            value = random.nextIntInRange(i, i2);
        }
        return value;
    }

    public static int nextInt() {
        int value;
        synchronized(lock) {
            value = random.nextInt();
        }
        return value;
    }

    public static int nextIntBelow(int i) {
        int value;
        synchronized(lock) {
            value = random.nextIntBelow(i);
        }
        return value;
    }

    public static void nextBytes(byte[] bArr) {
        synchronized(lock) {
            // The caller's array is filled in place while the lock is held.
            random.nextBytes(bArr);
        }
    }

    public static double nextDouble() {
        double value;
        synchronized(lock) {
            value = random.nextDouble();
        }
        return value;
    }

    public static long nextLong() {
        long value;
        synchronized(lock) {
            // Scales the double from nextDouble() by roughly Long.MAX_VALUE, which is about 2^63.
            value = (long) (random.nextDouble() * 9.22337203685478E18);
        }
        return value;
    }

    public static String nextString(int i) {
        String value;
        synchronized(lock) {
            value = random.nextString(i);
        }
        return value;
    }
}
