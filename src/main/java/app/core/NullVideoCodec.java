/*
 * Video codec that does nothing. Encode, decode, packetize and depacketize all return null, it
 * never asks for a key frame, and destroy and RTCP processing are empty.
 */
package app.core;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCodec;

public class NullVideoCodec extends VideoCodec
{
	@Override
	public boolean decoderNeedsKeyFrame() {
		return false;
	}

	@Override
	public byte[] depacketize(RTPPacket value) {
		return null;
	}

	@Override
	public void destroy() {

	}

	@Override
	public byte[] encode(VideoBuffer image) {
		return null;
	}

	@Override
	public RTPPacket[] packetize(byte[] value) {
		return null;
	}

	@Override
	public void processRTCP(RTCPPacket[] packets) {

	}

	@Override
	public VideoBuffer decode(byte[] value) {
		return null;
	}
}
