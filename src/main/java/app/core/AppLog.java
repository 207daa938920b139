/*
 * Static logging facade that forwards every call to one shared BaseLogger kept in a static field.
 * getLogger creates that logger lazily, using the SilentLogger from createLogger. setLogger
 * replaces it, and substitutes a new SilentLogger when given null. The level checks and the plain,
 * exception and format variants all go through getLogger, and the numbered and renamed methods at
 * the end only delegate to the primary ones.
 */
package app.core;

public class AppLog {
    /**
     * Shared by all callers, and null until getLogger or setLogger first assigns it.
     */
    private static BaseLogger logger;

    public static void debug(String str, Exception exc) {
        getLogger().debug(str, exc);
    }

    public static void debug(String str) {
        getLogger().debug(str);
    }

    /**
     * The pattern and its argument array are passed through unchanged, so how they combine is up
     * to the current BaseLogger.
     */
    public static void debugFormat(String str, String[] strArr) {
        getLogger().debugFormat(str, strArr);
    }

    public static void error(String str, Exception exc) {
        getLogger().error(str, exc);
    }

    public static void error(String str) {
        getLogger().error(str);
    }

    public static void errorFormat(String str, String[] strArr) {
        getLogger().errorFormat(str, strArr);
    }

    public static void fatal(String str, Exception exc) {
        getLogger().fatal(str, exc);
    }

    public static void fatal(String str) {
        getLogger().fatal(str);
    }

    /**
     * The default logger, used both for lazy creation and when setLogger receives null.
     */
    private static BaseLogger createLogger() {
        return new SilentLogger();
    }

    public static boolean isDebugEnabled() {
        return getLogger().getIsDebugEnabled();
    }

    public static boolean isErrorEnabled() {
        return getLogger().getIsErrorEnabled();
    }

    public static boolean isInfoEnabled() {
        return getLogger().getIsInfoEnabled();
    }

    public static boolean isWarnEnabled() {
        return getLogger().getIsWarnEnabled();
    }

    /**
     * Creates the default on first use, so every other method here can call the result without a
     * null check.
     */
    public static BaseLogger getLogger() {
        if (logger == null) {
            logger = createLogger();
        }
        return logger;
    }

    public static void info(String str) {
        getLogger().info(str);
    }

    public static void infoFormat(String str, String[] strArr) {
        getLogger().infoFormat(str, strArr);
    }

    /**
     * Passing null resets to a fresh default logger instead of leaving the field empty.
     */
    public static void setLogger(BaseLogger baseLogger) {
        if (baseLogger == null) {
            baseLogger = createLogger();
        }
        logger = baseLogger;
    }

    public static void warn(String str) {
        getLogger().warn(str);
    }

    public static void warn(String str, Exception exc) {
        getLogger().warn(str, exc);
    }

    public static void warnFormat(String str, String[] strArr) {
        getLogger().warnFormat(str, strArr);
    }

    // Further names for the methods above, as callers use them.
    public static void debug2(String str) { debug(str); }
    public static void debug2(String str, Exception exc) { debug(str, exc); }
    public static void debug3(String str) { debug(str); }
    public static void debugFormat2(String str, String[] strArr) { debugFormat(str, strArr); }
    public static void error2(String str, Exception exc) { error(str, exc); }
    public static void error3(String str) { error(str); }
    public static void errorFormat2(String str, String[] strArr) { errorFormat(str, strArr); }
    public static void errorWithException(String str, Exception exc) { error(str, exc); }
    public static void logError(String str, Exception exc) { error(str, exc); }
    public static void fatal2(String str, Exception exc) { fatal(str, exc); }
    public static void fatal3(String str) { fatal(str); }
    public static void info2(String str) { info(str); }
    public static void infoFormat2(String str, String[] strArr) { infoFormat(str, strArr); }
    public static void warn2(String str) { warn(str); }
    public static void warn3(String str, Exception exc) { warn(str, exc); }
    public static void warnFormat2(String str, String[] strArr) { warnFormat(str, strArr); }
    public static void warning(String str) { warn(str); }
}
