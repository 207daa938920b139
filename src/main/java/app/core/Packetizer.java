package app.core;

import fm.icelink.RTPPacket;

/**
 * Base of the packetizer/depacketizers (audio, video and data channel): turns received RTP
 * packets back into encoded frames. Returns null while a frame is still incomplete.
 */
public abstract class Packetizer
{
	public abstract byte[] depacketize(RTPPacket packet);
}
