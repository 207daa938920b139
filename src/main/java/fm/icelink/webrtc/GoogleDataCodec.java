package fm.icelink.webrtc;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.CryptoProvider;

/**
 * The default data-channel codec: each message goes as its UTF-8 text in the payload of one RTP
 * packet, marked as the end of its frame.
 */
class GoogleDataCodec extends DataChannelCodec
{
	private Padep _padep = new Padep();

	@Override
	public DataChannelBuffer decode(byte[] encodedBuffer, RTPPacket rtpPacket)
	{
		return new DataChannelBuffer(CryptoProvider.getInstance().getString(encodedBuffer, 0, ArrayUtil.lengthOf(encodedBuffer)), rtpPacket.getSynchronizationSource());
	}

	@Override
	public byte[] depacketize(RTPPacket rtpPacket)
	{
		return _padep.depacketize(rtpPacket);
	}

	@Override
	public byte[] encode(DataChannelBuffer decodedBuffer)
	{
		return CryptoProvider.getInstance().getBytes(decodedBuffer.getData());
	}

	/**
	 * The 12-byte RTP header.
	 */
	@Override
	public int getExtraByteCount()
	{
		return RTPPacket.getHeaderLength();
	}

	@Override
	public RTPPacket[] packetize(byte[] encodedBuffer, DataChannelBuffer decodedBuffer)
	{
		RTPPacket[] packets = _padep.packetize(encodedBuffer, ArrayUtil.lengthOf(encodedBuffer));
		if (packets != null)
		{
			for (RTPPacket packet : packets)
			{
				packet.setTimestamp(_padep.getNextTimestamp(getClockRate()));
			}
		}
		return packets;
	}

	@Override
	public void processRTCP(RTCPPacket[] packets)
	{
	}

	@Override
	public void destroy()
	{
	}

	/**
	 * One packet per message, carrying it unchanged.
	 */
	private static class Padep extends DataChannelPadep
	{
		@Override
		public byte[] depacketize(RTPPacket packet)
		{
			return packet.getPayload();
		}

		@Override
		public RTPPacket[] packetize(byte[] data, int length)
		{
			try
			{
				byte[] payload = new byte[length];
				System.arraycopy(data, 0, payload, 0, length);

				RTPPacket packet = new RTPPacket(payload);
				packet.setMarker(true);

				return new RTPPacket[] { packet };
			}
			catch (Exception ex)
			{
				AppLog.error("Could not packetize data-channel frame.", ex);
				return null;
			}
		}
	}
}
