package core;

/**
 * Measures elapsed time in ticks of the system's high-resolution clock (nanoseconds; frequency()
 * ticks per second). Stopping keeps the time measured so far; starting again continues it.
 */
public class Stopwatch
{
    private long startTicks;
    private long elapsedTicks;
    private boolean running;

    /**
     * Ticks per second.
     */
    public static long frequency()
    {
        return 1000000000L;
    }

    public void start()
    {
        if (!running)
        {
            startTicks = System.nanoTime();
            running = true;
        }
    }

    public void stop()
    {
        if (running)
        {
            elapsedTicks += System.nanoTime() - startTicks;
            running = false;
        }
    }

    /**
     * Ticks measured so far, including the running interval.
     */
    public long elapsed()
    {
        return running ? elapsedTicks + System.nanoTime() - startTicks : elapsedTicks;
    }
}
