/*
 * Holds incoming RTP packets sorted by sequence number and releases the oldest ones once the
 * buffer's RTP timestamp span, converted to milliseconds with the clock rate, exceeds the target
 * length. push rejects packets older than the last released one. On such a rejection it raises the
 * target length by 10 ms, up to the maximum, and does so at most once per interval. Callers push
 * and then pull for each packet, as the capture provider does, so release happens only when
 * packets arrive.
 */
package fm.icelink.webrtc;

import fm.DoubleFunction;
import fm.icelink.CompareResult;
import fm.icelink.RTPPacket;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.ListAccess;
import app.core.RandomUtil;
import app.core.SortUtils;

/**
     * Buffers RTP packets to account for out-of-order packets.
     */
@SuppressWarnings("all")
class RemoteCaptureJitterBuffer
{
    /**
     * Byte table walked by decodeString.
     */
    private static final byte[] encryptedStrings = {63, 105, 9, -79, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};
    private static int decodeSeed = 45;

    /**
     * Re-sorted by sequence number after every push.
     */
    private ArrayList<RTPPacket> _buffer;
    /**
     * -1 until pull first releases a packet; until then push rejects nothing.
     */
    private int _lastReturnedSequenceNumber;
    /**
     * Tick time of the last increase attempt; -1 lets the first attempt proceed at once.
     */
    private long _lastIncreaseTimestamp;
    /**
     * Step, in milliseconds, added by increaseLength.
     */
    private int _increaseMillis;
    /**
     * Minimum gap, in DateUtils ticks, between increase attempts.
     */
    private int _minIncreaseInterval;

    private int _clockRate;

    /**
     * Gets the clock rate.
     */
    public int getClockRate()
    {
        return _clockRate;
    }
    private void setClockRate(
        int value)
    {
        _clockRate = value;
    }

    private int _length;

    /**
     * Gets the jitter buffer length in milliseconds.
     */
    public int getLength()
    {
        return _length;
    }
    private void setLength(
        int value)
    {
        _length = value;
    }

    private int _maxLength;

    /**
     * Gets the jitter buffer maximum length in milliseconds.
     */
    public int getMaxLength()
    {
        return _maxLength;
    }
    private void setMaxLength(
        int value)
    {
        _maxLength = value;
    }

    private int _minLength;

    /**
     * Gets the jitter buffer minimum length in milliseconds.
     */
    public int getMinLength()
    {
        return _minLength;
    }
    private void setMinLength(
        int value)
    {
        _minLength = value;
    }

    private String _name;

    /**
     * Gets the name.
     */
    public String getName()
    {
        return _name;
    }
    private void setName(
        String value)
    {
        _name = value;
    }

    /**
     * Class constructor.
     * @param name A name used for logging.
     * @param clockRate The clock rate.
     * @param length The jitter buffer length in milliseconds.
     * @param maxLength The jitter buffer maximum length in milliseconds.
     */
    public RemoteCaptureJitterBuffer(
        String name,
        int clockRate,
        int length,
        int maxLength)
    {
        {
            _buffer = new ArrayList<RTPPacket>();
            _lastReturnedSequenceNumber = -1;
            _lastIncreaseTimestamp = -1;
            _increaseMillis = 10;
            _minIncreaseInterval = 10000000;
        }
        setName(name);
        setLength(length);
        setMaxLength(maxLength);
        setClockRate(clockRate);
    }

    /**
     * Returns whether the jitter buffer has not increased in some time.
     */
    private boolean canIncreaseLength()
    {
        // Allowed if there has never been an attempt, or if more than _minIncreaseInterval ticks
        // have passed since the last one.
        return (_lastIncreaseTimestamp == -1) || (DateUtils.toTicks(DateUtils.now()) - _lastIncreaseTimestamp) > _minIncreaseInterval;
    }

    /**
     * Compare sequence numbers for ordering.
     */
    private CompareResult compareSequenceNumbers(
        RTPPacket lhs,
        RTPPacket rhs)
    {
        int delta;
        // The sort uses the sign of the sequence-number delta, not raw numeric order.
        delta = RTPPacket.getSequenceNumberDelta(lhs.getSequenceNumber(), rhs.getSequenceNumber());
        if (delta > 0)
        {
            return CompareResult.Positive;
        }
        else if (delta < 0)
        {
            return CompareResult.Negative;
        }
        else
        {
            return CompareResult.Equal;
        }
    }

    /**
     * Gets the difference between the oldest and newest timestamps in the buffer in milliseconds.
     */
    private int getDeltaMillis()
    {
        // Returns -1 when empty, so pull's loop stops for any length of zero or more.
        if (ListAccess.size(_buffer) == 0)
        {
            return -1;
        }
        long delta;
        // First and last packets in sequence order. Example: clock rate 48000, timestamps 1000 and
        // 5800, delta 4800, giving 4800*1000/48000 = 100 ms.
        delta = ListAccess.asList(_buffer).get(ListAccess.size(_buffer) - 1).getTimestamp() - ListAccess.asList(_buffer).get(0).getTimestamp();
        return (int)(delta * 1000 / this.getClockRate());
    }

    /**
     * Increase the jitter buffer length.
     */
    private void increaseLength() throws ClassNotFoundException
    {
        int newLength;
        // Example: length 60, max 65, gives 65; at 65 it stays 65 and nothing is logged.
        newLength = RandomUtil.min(this.getLength() + _increaseMillis, this.getMaxLength());
        if (newLength != this.getLength())
        {
            String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            formatArgs[0] = this.getName();
            formatArgs[1] = IntegerFormatter.integerToString(newLength);
            AppLog.infoFormat2("Increasing {0} jitter buffer length to {1} ms.", formatArgs);
            this.setLength(newLength);
        }
        // Stamped even when the length did not change, so attempts made at the maximum still
        // restart the interval.
        _lastIncreaseTimestamp = DateUtils.toTicks(DateUtils.now());
    }

    /**
     * Pull any packets that are ready to be processed.
     */
    public RTPPacket[] pull()
    {
        ArrayList<RTPPacket> packets;
        packets = new ArrayList<RTPPacket>();
        // Example: with a target of 60 ms and a 100 ms span, packets come off the front until the
        // span is 60 ms or less. Each one's sequence number becomes the lateness reference for
        // push.
        while (this.getDeltaMillis() > this.getLength())
        {
            RTPPacket packet;
            packet = ListAccess.asList(_buffer).get(0);
            _lastReturnedSequenceNumber = packet.getSequenceNumber();
            packets.add(packet);
            ListAccess.removeAt(_buffer, 0);
        }
        return packets.toArray(new RTPPacket[0]);
    }

    /**
     * Push a packet into the buffer.
     */
    public boolean push(
        RTPPacket packet) throws ClassNotFoundException
    {
        // Only a packet strictly older than the last released one is rejected; a delta of 0 is
        // accepted.
        if ((_lastReturnedSequenceNumber != -1) && (RTPPacket.getSequenceNumberDelta(packet.getSequenceNumber(), _lastReturnedSequenceNumber) < 0))
        {
            if (this.canIncreaseLength())
            {
                // A rejected late packet may raise the target length if the interval has passed.
                this.increaseLength();
            }
            return false;
        }
        else
        {
            _buffer.add(packet);
            final RemoteCaptureJitterBuffer owner = this;
            // The whole list is sorted after each add; repeated sequence numbers are kept.
            SortUtils.sort(_buffer, new DoubleFunction<RTPPacket, RTPPacket, CompareResult>()
            {
                @Override
                public CompareResult invoke(final RTPPacket lhs, final RTPPacket rhs)
                {
                    try
                    {
                        return owner.compareSequenceNumbers(lhs, rhs);
                    }
                    catch (Exception __ex)
                    {
                        return null;
                    }
                }
            });
            return true;
        }
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decodeString(int valueShift, int offset, int lengthShift)
    {
        // Builds a byte string: it starts at 106 - 2*valueShift, and each later byte subtracts the
        // next table byte and adds 2. Reading starts at index offset*4 + 4 and advances after each
        // read. With all-zero arguments it is 16 bytes long and reads indexes 4 to 18.
        int value = 106 - valueShift * 2;
        int sourceIndex = offset * 4 + 4;
        byte[] table = encryptedStrings;
        int outIndex = 0;
        int length = 16 - lengthShift * 3;
        byte[] result = new byte[length];
        if (table == null)
        {
            value = sourceIndex + -length + 2;
            sourceIndex++;
        }
        while (true)
        {
            int current = outIndex;
            outIndex++;
            result[current] = (byte) value;
            if (outIndex == length)
            {
                // Each byte becomes a char from 0 to 255 with a zero high byte.
                return new String(result, 0);
            }
            value = value + -table[sourceIndex] + 2;
            sourceIndex++;
        }
    }
}
