/*
 * Abstract packetizer that also produces RTP-style timestamps from elapsed ticks and tracks an
 * average frame rate. The first getNextTimestamp call fixes the start tick, and each call counts
 * one frame. When debug logging is on, each call may log the average, no more often than the
 * configured interval. Subclasses supply packetize.
 */
package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.Packetizer;

public abstract class VideoPadep extends Packetizer
{
    private static final byte[] encodedStrings = {71, -41, -118, 60, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};
    private static int decoderSeed = 254;
    /**
     * _startTicks and _lastLogFrameRateTimestamp hold -1 until first set; the frame count grows by
     * one on every getNextTimestamp call.
     */
    private long _startTicks;
    private long _frameCount;
    private long _lastLogFrameRateTimestamp;
    private long _logFrameRateIntervalTicks;
    
    /**
    * Gets the current average frame rate.
    * @return Int.
    */
    public int getAverageFrameRate()
    {
        // Returns -1 before any frame, or while fewer than 10,000,000 ticks have passed since the
        // start. For example, 30 frames over 20,000,000 ticks give 30 * 10,000,000 / 20,000,000 =
        // 15.
        if (this._frameCount == 0)
        {
            return -1;
        }
        
        long ticksElapsed = DateUtils.toTicks(DateUtils.now()) - this._startTicks;
        if (ticksElapsed < 10000000L)
        {
            return -1;
        }
        return (int)(this._frameCount * 10000000L / ticksElapsed);
    }
    
    /**
    * Gets the next timestamp.
    * @param timestampRate Int
    * @return Long.
    * @throws ClassNotFoundException 
    */
    public long getNextTimestamp(int timestampRate) throws ClassNotFoundException
    {
        // The first call sets the start and returns 0. Later calls scale the elapsed ticks by the
        // rate. With a rate of 90000 and 5,000,000 ticks elapsed, the result is 90000 * 5,000,000
        // / 10,000,000 = 45000.
        long nowTicks = DateUtils.toTicks(DateUtils.now());
        if (this._startTicks == -1)
        {
            this._startTicks = nowTicks;
        }
        
        this._frameCount++;
        
        this.logFrameRate(nowTicks);
        return timestampRate * (nowTicks - this._startTicks) / 10000000L;
    }
    
    private void logFrameRate(long nowTicks) throws ClassNotFoundException
    {
        if (AppLog.isDebugEnabled())
        {
            if (this.getAverageFrameRate() >= 0)
            {
                // Logs the first time an average is available, then only when more than
                // 150,000,000 ticks have passed since the last log.
                if (this._lastLogFrameRateTimestamp == -1 || nowTicks - this._lastLogFrameRateTimestamp > this._logFrameRateIntervalTicks)
                {
                    // The one-element array is created through reflection, with its element class
                    // named by decodeString, and then cast to String[] to hold the formatted rate.
                    String[] values = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    values[0] = IntegerFormatter.integerToString(this.getAverageFrameRate());
                    AppLog.debugFormat("Average video frame rate: {0}", values);
                    this._lastLogFrameRateTimestamp = nowTicks;
                }
            }
        }
    }
    
    protected VideoPadep()
    {
        this._startTicks = -1;
        this._frameCount = 0;
        this._lastLogFrameRateTimestamp = -1;
        this._logFrameRateIntervalTicks = 150000000L;
    }
    
    /**
    * Rebuilds an encoded string from the byte table.
    */
    private static String decodeString(int valueSeed, int start, int lengthSeed)
    {
        // Builds a byte array of length 16 - 4 * lengthSeed. The first byte is 106 - 3 *
        // valueSeed, and each later byte is the previous one plus the table entry plus 2, reading
        // from index start * 2 + 4. The bytes become a String through the constructor that takes a
        // high byte, here 0.
        int length = 16 - lengthSeed * 4;
        int index = -1;
        int value = 106 - valueSeed * 3;
        byte[] data = encodedStrings;
        int position = start * 2 + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            position++;
            value = last + value + 2;
        }
        while (true)
        {
            index++;
            result[index] = (byte)value;
            if (index == last)
            {
                return new String(result, 0);
            }
            byte delta = data[position];
            position++;
            value = value + delta + 2;
        }
    }
    
    
    /**
    * Packetizes video data.
    * @param data Byte[]
    * @param maxPayloadBytes Int
    * @return fm.icelink.RTPPacket[].
    */
    public abstract RTPPacket[] packetize(byte[] data, int maxPayloadBytes);
}
