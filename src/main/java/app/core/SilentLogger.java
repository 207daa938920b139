package app.core;

/**
 * Drops every message and reports every level as disabled.
 */
public class SilentLogger extends BaseLogger {
    @Override public boolean getIsDebugEnabled() { return false; }
    @Override public boolean getIsInfoEnabled() { return false; }
    @Override public boolean getIsWarnEnabled() { return false; }
    @Override public boolean getIsErrorEnabled() { return false; }

    @Override public void debug(String message) { }
    @Override public void debug(String message, Exception ex) { }
    @Override public void debugFormat(String format, String[] args) { }

    @Override public void info(String message) { }
    @Override public void infoFormat(String format, String[] args) { }

    @Override public void warn(String message) { }
    @Override public void warn(String message, Exception ex) { }
    @Override public void warnFormat(String format, String[] args) { }

    @Override public void error(String message) { }
    @Override public void error(String message, Exception ex) { }
    @Override public void errorFormat(String format, String[] args) { }

    @Override public void fatal(String message) { }
    @Override public void fatal(String message, Exception ex) { }
}
