/*
 * Logs an unhandled exception, then prints a title and stack trace on a short-lived single-thread
 * executor.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExceptionReporter {

    public static void reportUnhandled(Exception e, String stack)
    {
        String title = "An exception in user code (" + stack + ") was unhandled.";
        AppLog.error2(title, e);
        title = title + " (" + e.getMessage() + ")";
        ExecutorService exec = Executors.newFixedThreadPool(1);
        exec.submit(new ExceptionRunnable(title, e));
        // Calling shutdown lets the submitted task finish, and the thread is released afterward.
        exec.shutdown();
    }
}
