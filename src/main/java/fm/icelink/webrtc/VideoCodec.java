package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;

import app.core.AppLog;
import app.core.IntegerFormatter;
import app.core.StringUtils;

/**
 * Base class responsible for video encoding and decoding.
 *
 */
public abstract class VideoCodec extends Codec
{
    /**
    * The capture clock rate in Hz.
    *
    */
    private static int __captureClockRate = 90000;
    public static int getCaptureClockRate()
    {
        return VideoCodec.__captureClockRate;
    }
    
    
    /**
    * Indicates whether or not the decoder needs a key frame.
    *
    */
    public abstract boolean decoderNeedsKeyFrame();
    
    /**
    * Creates a key from the encoding name and clock rate.
    * @param encodingName String
    * @param clockRate Int
    * @return String.
    */
    public static String createKey(String encodingName, int clockRate)
    {
        return StringUtils.format("{0}:{1}", StringUtils.toUpper(encodingName), IntegerFormatter.integerToString(clockRate));
    }
    
    
    /**
    * Decodes video.
    * @param encoded Byte[]
    * @return fm.icelink.webrtc.VideoBuffer.
    */
    public abstract VideoBuffer decode(byte[] encoded);
    VideoBuffer decodeInternal(byte[] encoded)
    {
        try
        {
            this.__decoding = true;
            if (this.__destroying)
            {
                return null;
            }
            return this.decode(encoded);
        }
        catch (Exception ex)
        {
            AppLog.error(StringUtils.format("Could not decode video frame ({0}).", this.getKey()), ex);
            return null;
        }
        finally
        {
            this.__decoding = false;
        }
    }
    
    
    /**
    * Depacketizes RTP packet.
    * @param packet fm.icelink.RTPPacket
    * @return Byte[].
    */
    public abstract byte[] depacketize(fm.icelink.RTPPacket packet);
    
    /**
    * Encodes video.
    * @param buffer fm.icelink.webrtc.VideoBuffer
    * @return Byte[].
    */
    public abstract byte[] encode(VideoBuffer buffer);
    
    byte[] encodeInternal(VideoBuffer buffer)
    {
        try
        {
            this.__encoding = true;
            if (this.__destroying)
            {
                return null;
            }
            return this.encode(buffer);
        }
        catch (Exception ex)
        {
            AppLog.error(StringUtils.format("Could not encode video frame ({0}).", this.getKey()), ex);
            return null;
        }
        finally
        {
            this.__encoding = false;
        }
    }
    
    
    /**
    * Gets a key that uniquely identifies the codec by encoding name and clock
    * rate.
    * @return String.
    */
    public String getKey()
    {
        return VideoCodec.createKey(super.getEncodingName(), super.getClockRate());
    }
    
    
    /**
    * Initializes codec.
    * @param usage fm.icelink.webrtc.CodecUsage
    * @param context Object
    * @param conference fm.icelink.Conference
    * @param link fm.icelink.Link
    * @param peerId String
    * @param encodingName String
    * @return Boolean.
    */
    public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object context, String encodingName) throws Exception
    {
        return this.initialize(usage, conference, link, peerId, context, encodingName, 90000);
    }
    
    /**
    * Initializes codec.
    * @param usage fm.icelink.webrtc.CodecUsage
    * @param context Object
    * @param conference fm.icelink.Conference
    * @param link fm.icelink.Link
    * @param peerId String
    * @param encodingName String
    * @param clockRate Int
    * @return Boolean.
    */
    public boolean initialize(CodecUsage usage, Conference conference, Link link, String peerId, Object context, String encodingName, int clockRate) throws Exception
    {
        return super.initializeBase(usage, conference, link, peerId, context, encodingName, clockRate);
    }
    
    
    /**
    * Packetizes video data.
    * @param data Byte[]
    * @return fm.icelink.RTPPacket[].
    */
    public abstract fm.icelink.RTPPacket[] packetize(byte[] data);
    
    
    @Override
    public String toString()
    {
        return StringUtils.format("{0}, {1}Hz", super.getEncodingName(), IntegerFormatter.integerToString(super.getClockRate()));
    }
}
