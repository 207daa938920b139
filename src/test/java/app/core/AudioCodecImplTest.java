package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.CodecUsage;

import org.junit.Test;

import renteria.OpusLibrary;

/**
 * The Opus codec through renteria.OpusLibrary and its native libraries (plain JUnit: the native
 * library loads into this one class loader).
 */
public class AudioCodecImplTest
{
	private static final int Rate = 48000;
	private static final int FrameSamples = Rate / 50;

	private static AudioCodec createCodec(CodecUsage usage) throws Exception
	{
		// As the registration of "opus", 48000 Hz, 2 channels creates it.
		AudioCodec codec = new AudioCodecImpl();
		codec.initialize(usage, null, null, null, null, "opus", Rate, 2);
		return codec;
	}

	/**
	 * Frame number `frame` (20 ms, stereo, 16-bit little-endian) of a tone that switches from one
	 * frequency to another at sample `switchAt`.
	 */
	private static AudioBuffer tone(double frequency, double newFrequency, int switchAt, int frame)
	{
		byte[] pcm = new byte[FrameSamples * 4];
		for (int i = 0; i < FrameSamples; i++)
		{
			int n = frame * FrameSamples + i;
			short s = (short)(8000 * Math.sin(2 * Math.PI * (n < switchAt ? frequency : newFrequency) * n / Rate));
			for (int c = 0; c < 2; c++)
			{
				pcm[4 * i + 2 * c] = (byte)s;
				pcm[4 * i + 2 * c + 1] = (byte)(s >> 8);
			}
		}
		return new AudioBuffer(pcm);
	}

	/** Frequency of the left channel, from its zero crossings. */
	private static double frequency(byte[] pcm)
	{
		int samples = pcm.length / 4;
		int crossings = 0;
		short last = 0;
		for (int i = 0; i < samples; i++)
		{
			short s = (short)((pcm[4 * i] & 0xFF) | (pcm[4 * i + 1] << 8));
			if (i > 0 && (last < 0) != (s < 0))
			{
				crossings++;
			}
			last = s;
		}
		return crossings / 2.0 * Rate / samples;
	}

	private static RTPPacket overTheWire(RTPPacket packet, int sequenceNumber)
	{
		packet.setSequenceNumber(sequenceNumber);
		packet.setPayloadType((byte)111);
		return RTPPacket.parseBytes(packet.getBytes());
	}

	@Test
	public void toneComesBackAtItsFrequency() throws Exception
	{
		AudioCodec encoder = createCodec(CodecUsage.Encoder);
		AudioCodec decoder = createCodec(CodecUsage.Decoder);
		byte[] decoded = null;
		for (int frame = 0; frame < 10; frame++)
		{
			RTPPacket[] packets = encoder.packetize(encoder.encode(tone(440, 440, 0, frame)));
			assertEquals(1, packets.length);
			AudioBuffer buffer = decoder.decode(decoder.depacketize(overTheWire(packets[0], frame)));
			assertEquals(FrameSamples * 4, buffer.getLength());
			decoded = buffer.getData();
		}
		assertEquals(440, frequency(decoded), 50);
	}

	/**
	 * Told of 20% loss, the encoder puts the previous frame into each packet, so a lost frame (the
	 * first of a new tone) comes back from the next packet; without FEC the decoder could only
	 * carry the old tone on. The tone switches the encoder's delay (6.5 ms) before frame 11, so
	 * that the decoded frame 11 is all new tone.
	 */
	@Test
	public void lossReportTurnsOnInBandFec() throws Exception
	{
		AudioCodec encoder = createCodec(CodecUsage.Encoder);
		ReceiverReport report = new ReceiverReport(1);
		report.setReportBlocks(new RTCPReportBlock[] { new RTCPReportBlock(2, (short)51, 0, 0, 0, 0, 0) });
		encoder.processRTCP(new RTCPPacket[] { report });

		byte[][] packets = new byte[13][];
		for (int frame = 0; frame < packets.length; frame++)
		{
			packets[frame] = encoder.encode(tone(300, 1200, 11 * FrameSamples - Rate * 13 / 2000, frame));
		}

		long decoder = OpusLibrary.decoderCreate(Rate, 2, 0);
		for (int frame = 0; frame < 11; frame++)
		{
			OpusLibrary.decoderDecode2(decoder, packets[frame], false);
		}
		// Frame 11 is lost; frame 12 carries it again.
		byte[] recovered = OpusLibrary.decoderDecode2(decoder, packets[12], true);
		OpusLibrary.decoderDestroy(decoder);
		assertNotNull(recovered);
		assertEquals(1200, frequency(recovered), 150);
	}
}
