package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import app.core.ArrayUtil;
import app.core.ByteUtils;

/**
 * Encodes and decodes media using PCM.
 */
public class PcmCodec extends AudioCodec
{
	private BasicAudioPadep _padep = null;
	
	/**
	 * Decodes media using the given codec.
	 * @param data
	 * @return
	 */
	@Override
	public AudioBuffer decode(byte[] data)
	{
		// The bytes are wrapped as they are; PCM needs no decoding.
		return new AudioBuffer(data);
	}
	
	/**
	 * Extracts frame data from an RTP packet.
	 * @param packet
	 * @return
	 */
	@Override
	public byte[] depacketize(RTPPacket packet)
	{
		return _padep.depacketize(packet);
	}
	
	/**
	 * Releases the resources used by the this audio codec.
	 */
	@Override
	public void destroy()
	{
		
	}
	
	/**
	 * Encodes media using this codec.
	 * @param buffer
	 * @return
	 */
	@Override
	public byte[] encode(AudioBuffer buffer)
	{
		byte[] payload;
		
		// The backing array is returned directly only when the buffer starts at 0 and spans the
		// whole array, so the caller then shares it with the buffer. Otherwise just the used range
		// is copied. Example: index 0 and length 960 on a 960-byte array return that same array.
		if (buffer.getIndex() == 0 && ArrayUtil.lengthOf(buffer.getData()) == buffer.getLength())
		{
			payload = buffer.getData();
		}
		else
		{
			payload = ByteUtils.copyRange(buffer.getData(), buffer.getIndex(), buffer.getLength());
		}
		
		return payload;
	}
	
	/**
	 * Packetizes frame data into correctly-ordered RTP packets.
	 * @param data
	 * @return
	 */
	@Override
	public RTPPacket[] packetize(byte[] data)
	{
		return _padep.packetize(data, super.getClockRate(), super.getPacketTime());
	}
	
	/**
	 * Transports PCM media.
	 */
	public PcmCodec()
	{
		super(20);
		// packetize and depacketize depend on this being set.
		_padep = new BasicAudioPadep();
	}
	
	/**
	 * Processes any necessary RTCP packets.
	 * @param packets
	 */
	@Override
	public void processRTCP(RTCPPacket[] packets)
	{

	}
}
