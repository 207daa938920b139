/*
 * Date and time helpers for strings in fixed patterns. Each pattern and the time zone ID are
 * rebuilt at call time by decode from the static byte table. formatNow, parseToMillis,
 * formatUtcNow, the three between methods and the input side of the three reformat methods all use
 * one pattern, so text from formatNow can be fed back into any of them. On bad input daysSince
 * throws a ParseException, while most other methods return a preset value or their input
 * unchanged.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DeviceInfo {
    /**
     * Bytes read only by decode, which rebuilds every date pattern and the time zone ID from them,
     * so changing any entry changes those strings.
     */
    private static final byte[] encodedTable = {55, -71, -47, 79, 3, -52, 35, 3, 3, -29, 79, 3, 3, 3, 2, -14, 3, 3, -22, -9, 71, -65, 48, 3, 3, -30, -9, 75, 3, -43, 54, 3, -74, 68, 3, 3, 3, -73, 35, 3, -29, 58, 3, -25, 3, -11, 54, 3, -48, 60, 3, -80, 61, 3, 3, 3, -43, 54, 3, -74, 68, 3};

    /**
     * Read only by formatUtcNow, which masks it with 0x38: 214 & 0x38 is 16, the offset handed to
     * decode for the zone ID.
     */
    private static int seed = 214;

    public static String formatNow() {
        // Same decode arguments as parseToMillis and the between methods, so the returned text
        // parses back with them.
        String format0 = decode(-encodedTable[5], 0, -encodedTable[25]);
        SimpleDateFormat sdf = new SimpleDateFormat(format0);
        Date today = new Date(System.currentTimeMillis());
        return sdf.format(today);
    }

    /**
     * Throws ParseException when activateAt does not match the pattern. The current time is
     * formatted and parsed again so that both dates carry only the pattern's precision before they
     * are subtracted.
     */
    public static long daysSince(String activateAt) throws ParseException {
        String format1 = decode(31, -encodedTable[45], 0);
        long diff = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat(format1);
        Date currentDate = new Date();
        String currentDateTime = dateFormat.format(currentDate);
        Date actDate = dateFormat.parse(activateAt);
        Date currDate = dateFormat.parse(currentDateTime);

        if (actDate.compareTo(currDate) > 0) {
            diff = currDate.getTime() - actDate.getTime();
            // Whole days of now minus activation, truncated toward zero: an activation 36 hours
            // ago gives 1, and one 36 hours ahead gives -1.
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            diff = diffDays;
        } else if (actDate.compareTo(currDate) < 0) {
            diff = currDate.getTime() - actDate.getTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            diff = diffDays;
        } else if (actDate.compareTo(currDate) == 0) {
            diff = currDate.getTime() - actDate.getTime();
            long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            diff = diffDays;
        }
        return diff;
    }

    public static String formatInZone(String activateAt) {
        Calendar cal = Calendar.getInstance();
        cal.getTimeZone();
        // parseToMillis yields 0 for unparseable input, so such input is formatted as the epoch
        // instant instead of failing.
        cal.setTimeInMillis(parseToMillis(activateAt));
        String format2 = decode(encodedTable[6], -encodedTable[15], 51);
        SimpleDateFormat sdf = new SimpleDateFormat(format2);
        return sdf.format(cal.getTime());
    }

    public static String formatLocal(String activateAt) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(parseToMillis(activateAt));
        // Same output pattern as daysSince and reformatToDisplay.
        String format3 = decode(31, -encodedTable[45], 0);
        SimpleDateFormat sdf = new SimpleDateFormat(format3);
        return sdf.format(cal.getTime());
    }

    public static long parseToMillis(String isoDate) {
        // Stays 0 when parsing fails, and because 0 is also the epoch, callers cannot tell a
        // failure from that instant.
        long millis = 0;
        try {
            String format4 = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat sdf = new SimpleDateFormat(format4);
            Date date = sdf.parse(isoDate);
            millis = date.getTime();
        } catch (ParseException e) {
        }
        return millis;
    }

    public static String formatUtcNow() {
        String format5 = decode(-encodedTable[5], 0, -encodedTable[25]);
        SimpleDateFormat sdf = new SimpleDateFormat(format5);
        int tzOffset = seed & 0x38;
        String tzKey = decode(tzOffset, tzOffset + 3, 10);
        TimeZone timeZone1 = TimeZone.getTimeZone(tzKey);
        // Only this method sets a zone on its formatter; the others format in the default time
        // zone.
        sdf.setTimeZone(timeZone1);
        Date today = new Date();
        String utc = sdf.format(today);
        try {
            sdf.parse(utc);
        } catch (ParseException e) {
        }
        return utc;
    }

    public static long minutesBetween(String dateFrom, String dateTo) {
        long diffMins = 11;
        try {
            String formatMn = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat sdf = new SimpleDateFormat(formatMn);
            Date d1 = sdf.parse(dateFrom);
            Date d2 = sdf.parse(dateTo);

            long diff = d2.getTime() - d1.getTime();
            // Only the minutes component of the span is returned: 90 minutes gives 30 and 125
            // minutes gives 5. Any exception, including a parse failure or null input, returns
            // diffMins instead.
            long diffMinutes = diff / (60 * 1000) % 60;
            return diffMinutes;
        } catch (Exception e) {
        }
        return diffMins;
    }

    public static long daysBetween(String dateFrom, String dateTo) {
        long between = 0;
        try {
            String formBet = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat sdf = new SimpleDateFormat(formBet);
            Date d1 = sdf.parse(dateFrom);
            Date d2 = sdf.parse(dateTo);

            long diff = d2.getTime() - d1.getTime();
            // Whole days, truncated toward zero: a 47-hour span gives 1, and a failure returns 0.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            return diffDays;
        } catch (Exception e) {
        }
        return between;
    }

    public static long hoursBetween(String dateFrom, String dateTo) {
        long between = 24;
        try {
            String formBet = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat sdf = new SimpleDateFormat(formBet);
            Date d1 = sdf.parse(dateFrom);
            Date d2 = sdf.parse(dateTo);

            long diff = d2.getTime() - d1.getTime();
            // Hours component modulo 24, keeping the sign of the span: 26 hours gives 2 and -26
            // gives -2. Every successful result lies in -23..23, so the fallback 24 marks a
            // failure.
            long diffHours = diff / (60 * 60 * 1000) % 24;
            return diffHours;
        } catch (Exception e) {
        }
        return between;
    }

    public static String reformatToTime(String dateTimeString) {
        // Starts as the input, so any failure returns the text unchanged.
        String strToTime = dateTimeString;
        try {
            String formTime0 = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat format0 = new SimpleDateFormat(formTime0);
            Date d = format0.parse(dateTimeString);

            // encodedTable[4] is 3, so this is decode(0, 3, 12), which yields a 19-character
            // pattern.
            String formTime1 = decode(0, encodedTable[4], encodedTable[4] << 2);
            format0 = new SimpleDateFormat(formTime1);
            strToTime = format0.format(d);
        } catch (Exception e) {
        }
        return strToTime;
    }


    public static String reformatToDate(String dateTimeString) {
        String strToDate = dateTimeString;
        try {
            String formTDate0 = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat format = new SimpleDateFormat(formTDate0);
            Date d = format.parse(dateTimeString);

            // Same output pattern as formatInZone.
            String formTDate1 = decode(encodedTable[6], -encodedTable[15], 51);
            format = new SimpleDateFormat(formTDate1);
            strToDate = format.format(d);
        } catch (Exception e) {
        }
        return strToDate;
    }


    public static String reformatToDisplay(String dateTimeString) {
        String strToDisplay = dateTimeString;
        try {
            String formDisp0 = decode(-encodedTable[5], 0, -encodedTable[25]);
            SimpleDateFormat format = new SimpleDateFormat(formDisp0);
            Date d = format.parse(dateTimeString);

            String formDisp1 = decode(31, -encodedTable[45], 0);
            format = new SimpleDateFormat(formDisp1);
            strToDisplay = format.format(d);
        } catch (Exception e) {
        }
        return strToDisplay;
    }


    // Builds a string from the encoded table, starting at the given offsets.
    private static String decode(int i, int j, int k) {
        // The result has 22 - j characters. The first is 69 + i, and each later one is the
        // previous value plus table[4 + k], table[5 + k] and so on, each minus 3, so a table entry
        // of 3 repeats the previous character.
        int value = 69 + i;
        int l = 0;
        int j1 = 4 + k;
        byte[] table = encodedTable;
        int length = 22 - j;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = value + j1++ - 3;
        }
        while (true) {
            out[l] = (byte) value;
            if (l == last) {
                // new String(bytes, 0) maps each byte to a char whose high byte is 0, and intern
                // returns the pooled copy.
                return new String(out, 0).intern();
            }
            l++;
            byte byte0 = table[j1];
            j1++;
            value = value + byte0 - 3;
        }
    }

}
