/*
 * Date helpers built on the deprecated java.util.Date fields, using full years and 1-based months.
 * toTicks measures from local midnight of year 1, month 1, day 1 in units of 100 ns; that
 * reference is computed once in the static initializer, and 0 is used if computing it fails.
 */
package app.core;

import java.util.Date;

public class DateUtils {
    static {
        long millis;
        try {
            Date epoch = createDate(1, 1, 1, 0, 0, 0);
            millis = epoch.getTime();
        } catch (Exception e) {
            millis = 0;
        }
        epochMillis = millis;
    }

    public static Date createDate(int year, int month, int day, int hour, int minute, int second) {
        // Date stores years offset by 1900 and months from 0, so year 1 becomes -1899 and month 1
        // becomes 0.
        return new Date(year - 1900, month - 1, day, hour, minute, second);
    }

    public static Date now() {
        return new Date();
    }

    public static long toTicks(Date date) {
        // One millisecond is 10000 ticks of 100 ns, so a difference of 3 ms gives 30000.
        return (long) ((double) (date.getTime() - epochMillis) * 10000.0D);
    }

    public static int getYear(Date date) {
        return date.getYear() + 1900;
    }

    public static int getMonth(Date date) {
        return date.getMonth() + 1;
    }

    public static int getDay(Date date) {
        return date.getDate();
    }

    public static int getHour(Date date) {
        return date.getHours();
    }

    public static int getMinute(Date date) {
        return date.getMinutes();
    }

    public static int getSecond(Date date) {
        return date.getSeconds();
    }

    public static Date addSeconds(Date date, double seconds) {
        // The cast truncates toward zero, so 1.5 s adds 1500 ms and 0.0004 s adds nothing.
        return new Date(date.getTime() + (long) (seconds * 1000.0D));
    }

    public static Date addMillis(Date date, double millis) {
        return new Date(date.getTime() + (long) (millis * 1.0D));
    }

    /**
     * The declaration has no initializer, so it keeps the value assigned in the static block
     * above.
     */
    private static long epochMillis;
}
