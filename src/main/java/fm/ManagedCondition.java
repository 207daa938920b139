package fm;

/**
 * A lock that one thread can wait on until another pulses it. Callers also synchronize on it to
 * guard the state they share.
 */
public class ManagedCondition
{
    /**
     * Pulses the lock: wakes the threads waiting on it.
     */
    public synchronized void pulse()
    {
        notifyAll();
    }

    /**
     * Waits until the lock is pulsed or the timeout (in milliseconds) passes. The lock is released
     * while waiting and held again on return.
     */
    public synchronized void halt(int timeout) throws InterruptedException
    {
        wait(timeout);
    }
}
