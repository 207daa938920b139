package fm.icelink.webrtc;

import fm.icelink.RTPPacket;

import java.util.ArrayList;

import app.core.AppLog;

/** Used to packetize (packetize) and depacketize (depacketize) raw audio frames without adding headers or other
	information. */
public class BasicAudioPadep extends AudioPadep
{
	/** Depacketize and return the packetized frame. */
	@Override
	public byte[] depacketize(RTPPacket rtpPacket)
	{
		// The payload is returned unchanged, because packetize adds no header of its own.
		return rtpPacket.getPayload();
	}

	/** Packetize and return an array of RTP packets to be sent on network. */
	@Override
	public RTPPacket[] packetize(byte[] frame, int frameOffset, int frameLength)
	{
		try
		{
			ArrayList<RTPPacket> packets = new ArrayList<RTPPacket>();

			// The whole frame becomes one packet whatever its size. frameOffset and frameLength
			// are used only to work out the timestamp.
			RTPPacket packet = new RTPPacket(frame);
			packet.setMarker(false);
			packet.setTimestamp(super.getNextTimestamp(frameOffset, frameLength));
			packets.add(packet);

			return packets.toArray(new RTPPacket[0]);
		}
		catch (Exception ex)
		{
			AppLog.error("Could not packetize audio frame.", ex);
			// Callers get null rather than an exception when packetizing fails, so they must check
			// for it.
			return null;
		}
	}
}
