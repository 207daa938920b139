package fm.icelink;

import java.util.Date;

/**
 * 64-bit NTP timestamps (RFC 5905): whole seconds since 1900-01-01 00:00 UTC in the high 32 bits,
 * the fraction of a second in the low 32 bits.
 */
public class NetworkTimeProtocol
{
    // Seconds from 1900-01-01 to 1970-01-01, the Java epoch.
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    public static long dateTimeToNTP(Date dateTime)
    {
        long millis = dateTime.getTime();
        long seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970;
        long fraction = (Math.floorMod(millis, 1000L) << 32) / 1000L;
        return (seconds << 32) | fraction;
    }
}
