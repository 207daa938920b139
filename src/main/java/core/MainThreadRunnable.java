package core;

import fm.video.AndroidOpenGLRenderer;

/**
 * Runs a task on the main thread for AndroidOpenGLRenderer.runOnMainThread, keeping any error for
 * the caller and, when the caller blocks, waking it once the task is done.
 */
public class MainThreadRunnable implements AndroidOpenGLRenderer.ExceptionRunnable
{
    private final Runnable runnable;
    private final boolean blocking;
    private final Object wait;
    private Exception error;

    public MainThreadRunnable(Runnable runnable, boolean blocking, Object wait)
    {
        this.runnable = runnable;
        this.blocking = blocking;
        this.wait = wait;
    }

    @Override
    public Exception getError()
    {
        return error;
    }

    @Override
    public void run()
    {
        try
        {
            runnable.run();
        }
        catch (Exception e)
        {
            error = e;
        }

        if (blocking)
        {
            synchronized (wait)
            {
                wait.notify();
            }
        }
    }
}
