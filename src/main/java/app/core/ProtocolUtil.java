/*
 * Helpers for packet protocols: word padding of byte buffers, a millisecond clock, and counters
 * that wrap around. Sequence numbers wrap both ways within 0 to 0xFFFFFFFF, channel ids wrap
 * forward from 0xFFFF to 0, and compareTimes orders timestamps that may have wrapped.
 */
package app.core;

import fm.ByteCollection;
import fm.TimeSpan;

import java.util.Date;

public class ProtocolUtil
{
    /**
     * Calls frame.add((byte) 0) until frame.getCount() is a multiple of 4. For example, 13 gets 3
     * calls and 16 gets none.
     */
    public static void padToWord(ByteCollection frame)
    {
        int pad = frame.getCount() % 4 == 0 ? 0 : 4 - (frame.getCount()
                % 4);

        for (int i = 0; i < pad; i = i + 1)
        {
            frame.add((byte) 0);
        }
    }

    public static final long currentTimestamp()
    {
        Date epoch = DateUtils.createDate(1970,
                1,
                1,
                0,
                0,
                0);

        long utcTicks = DateUtils.toTicks(DateUtils.now());

        long epochTicks = DateUtils.toTicks(epoch);

        // The tick difference is turned into milliseconds and truncated, giving whole milliseconds
        // elapsed since the epoch date built above.
        TimeSpan utcTime = new TimeSpan(utcTicks - epochTicks);

        double utcTotalMilliseconds = utcTime.totalMilliseconds();

        long timestamp = (long)utcTotalMilliseconds;

        return timestamp;
    }

    public static final long nextSequenceNumber(long sequenceNumber)
    {
        // For example, 0xFFFFFFFF yields 0 and 41 yields 42.
        if (sequenceNumber > (long)0xFFFFFFFEL)
        {
            return (long)0L;
        }

        return sequenceNumber + 1L;
    }

    public static final int nextChannelId(int channelId)
    {
        // Ids above 0xFFFE, such as 0xFFFF, wrap to 0.
        if (channelId > (0xFFFE))
        {
            return (int)0;
        }

        return channelId + 1;
    }

    /**
     * Returns 0 when the times are equal, 1 when time1 is later and 2 when time2 is later.
     */
    public static final int compareTimes(long time1,
            long time2)
    {
        if (time1 == time2)
        {
            return 0;
        }

        // A very large time1 against a very small time2 means time2 has wrapped around
        if ((time1 > (long)858993459L * 4L) &&
        (time2 < (long)858993459L * 1L))
        {
            // For example, time1 = 4000000000 and time2 = 100 pass both thresholds, 3435973836 and
            // 858993459, so time2 counts as the later time.
            return 2;
        }

        if ((time2 > (long)858993459L * 4L) &&
        (time1 < (long)858993459L * 1L))
        {
            return 1;
        }

        if (time1 > time2)
        {
            return 1;
        }

        return 2;
    }

    /**
     * 0 and negative inputs step back to 0xFFFFFFFF.
     */
    public static final long previousSequenceNumber(long sequenceNumber)
    {
        if (sequenceNumber <= 0L)
        {
            return (long)0xFFFFFFFFL;
        }

        return sequenceNumber - 1L;
    }

    public static final byte[] mountainKey()
    {
        CryptoProvider provider = CryptoProvider.getInstance();

        // Returns the bytes the shared CryptoProvider produces for a fixed literal.
        byte[] bytes = provider.getBytes("Frozen@Mountain");
        return bytes;
    }

}
