package fm.icelink.webrtc;

import fm.icelink.RTPPacket;
import fm.icelink.StreamFormat;

/**
 * An outgoing RTP packet held back to simulate network delay, with the time (in ticks, 10,000 per
 * millisecond) at which it may be sent.
 */
class RemoteRenderDelayedPacket
{
	private RTPPacket _packet;
	private StreamFormat _format;
	private long _sendTicks;

	public RemoteRenderDelayedPacket(RTPPacket packet, StreamFormat format, long sendTicks)
	{
		_packet = packet;
		_format = format;
		_sendTicks = sendTicks;
	}

	public RTPPacket getPacket()
	{
		return _packet;
	}

	public StreamFormat getFormat()
	{
		return _format;
	}

	/**
	 * True once the send time has been reached.
	 */
	public boolean isReady(long nowTicks)
	{
		return nowTicks >= _sendTicks;
	}
}
