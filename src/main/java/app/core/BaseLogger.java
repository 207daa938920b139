package app.core;

/**
 * A log target for AppLog: one method per level, with and without an exception, and a format
 * variant that fills {0}, {1}, ... from the arguments.
 */
public abstract class BaseLogger {
    public abstract boolean getIsDebugEnabled();
    public abstract boolean getIsInfoEnabled();
    public abstract boolean getIsWarnEnabled();
    public abstract boolean getIsErrorEnabled();

    public abstract void debug(String message);
    public abstract void debug(String message, Exception ex);
    public abstract void debugFormat(String format, String[] args);

    public abstract void info(String message);
    public abstract void infoFormat(String format, String[] args);

    public abstract void warn(String message);
    public abstract void warn(String message, Exception ex);
    public abstract void warnFormat(String format, String[] args);

    public abstract void error(String message);
    public abstract void error(String message, Exception ex);
    public abstract void errorFormat(String format, String[] args);

    public abstract void fatal(String message);
    public abstract void fatal(String message, Exception ex);
}
