package fm;

/**
 * A thread that runs an action, which receives this ManagedThread and can read its state.
 */
public class ManagedThread
{
    private Thread thread;
    private Object state;

    public ManagedThread(SingleAction<ManagedThread> action)
    {
        this(action, null);
    }

    public ManagedThread(final SingleAction<ManagedThread> action, Object state)
    {
        final ManagedThread managedThread = this;
        this.state = state;
        this.thread = new Thread(new Runnable()
        {
            public void run()
            {
                action.invoke(managedThread);
            }
        });
    }

    /**
     * Sets whether the thread runs in the background (as a daemon, so it does not keep the
     * process alive). Call before startThread.
     */
    public void start(boolean isBackground)
    {
        thread.setDaemon(isBackground);
    }

    public void startThread()
    {
        thread.start();
    }

    /**
     * The state.
     */
    public Object getState()
    {
        return state;
    }

    /**
     * Sets the state.
     */
    public void setState(Object state)
    {
        this.state = state;
    }

    /**
     * Marks the start of one pass of the thread's work. A JVM thread needs no set-up per pass, so
     * nothing is done.
     */
    public void loopBegin()
    {
    }

    /**
     * Marks the end of one pass of the thread's work. A JVM thread needs no clean-up per pass, so
     * nothing is done.
     */
    public void loopEnd()
    {
    }

    /**
     * Sleeps the calling thread. An interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(int milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }
    }
}
