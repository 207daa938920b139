package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.CodecUsage;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.Vp8Padep;

import org.junit.Test;

/**
 * The VP8 codec: camera frames (NV21) through the libvpx stand-in, Vp8Padep and back.
 */
public class VideoCodecImplTest
{
	private static final int Width = 176;
	private static final int Height = 144;

	private static VideoCodec createCodec(CodecUsage usage) throws Exception
	{
		// As the registration of "VP8" at 90000 Hz creates it.
		VideoCodec codec = new VideoCodecImpl();
		codec.initialize(usage, null, null, null, null, "VP8", 90000);
		return codec;
	}

	/** A picture as the camera gives it: luma gradient with a bright square, chroma ramps. */
	private static byte[] picture()
	{
		byte[] nv21 = new byte[Width * Height * 3 / 2];
		for (int y = 0; y < Height; y++)
		{
			for (int x = 0; x < Width; x++)
			{
				boolean square = x >= 48 && x < 112 && y >= 40 && y < 104;
				nv21[y * Width + x] = (byte)(square ? 235 : 16 + x);
			}
		}
		for (int y = 0; y < Height / 2; y++)
		{
			for (int x = 0; x < Width / 2; x++)
			{
				nv21[Width * Height + y * Width + 2 * x] = (byte)(64 + y);      // V
				nv21[Width * Height + y * Width + 2 * x + 1] = (byte)(64 + x);  // U
			}
		}
		return nv21;
	}

	private static VideoBuffer frame(byte[] nv21)
	{
		return new VideoBuffer(Width, Height, new VideoPlane[] {
			new VideoPlane(nv21, Width, 0, Width * Height),
			new VideoPlane(nv21, Width, Width * Height, Width * Height / 2)
		});
	}

	private static double meanDifference(byte[] a, int aStart, int aStep, VideoPlane plane, int count)
	{
		double sum = 0;
		for (int i = 0; i < count; i++)
		{
			sum += Math.abs((a[aStart + i * aStep] & 0xFF) - (plane.getData()[plane.getIndex() + i] & 0xFF));
		}
		return sum / count;
	}

	@Test
	public void keyFrameComesBackCloseToThePicture() throws Exception
	{
		VideoCodec encoder = createCodec(CodecUsage.Encoder);
		VideoCodec decoder = createCodec(CodecUsage.Decoder);
		byte[] nv21 = picture();

		byte[] encoded = encoder.encode(frame(nv21));
		assertTrue(Vp8Padep.isKeyFrame(encoded));
		RTPPacket[] packets = encoder.packetize(encoded);
		assertTrue(packets.length > 1);

		byte[] depacketized = null;
		for (int i = 0; i < packets.length; i++)
		{
			packets[i].setSequenceNumber(100 + i);
			packets[i].setPayloadType((byte)100);
			assertNull(depacketized);
			depacketized = decoder.depacketize(RTPPacket.parseBytes(packets[i].getBytes()));
		}
		VideoBuffer decoded = decoder.decode(depacketized);

		assertEquals(Width, decoded.getWidth());
		assertEquals(Height, decoded.getHeight());
		VideoPlane[] planes = decoded.getPlanes();
		int chroma = Width * Height / 4;
		assertTrue(meanDifference(nv21, 0, 1, planes[0], Width * Height) < 3);
		assertTrue(meanDifference(nv21, Width * Height + 1, 2, planes[1], chroma) < 3);
		assertTrue(meanDifference(nv21, Width * Height, 2, planes[2], chroma) < 3);
		assertFalse(decoder.decoderNeedsKeyFrame());
	}

	@Test
	public void frameAfterPictureLossIsKeyFrame() throws Exception
	{
		VideoCodec encoder = createCodec(CodecUsage.Encoder);
		VideoCodec decoder = createCodec(CodecUsage.Decoder);
		byte[] nv21 = picture();

		byte[] first = encoder.encode(frame(nv21));
		byte[] repeat = encoder.encode(frame(nv21));
		assertTrue(Vp8Padep.isKeyFrame(first));
		assertFalse(Vp8Padep.isKeyFrame(repeat));

		encoder.processRTCP(new RTCPPacket[] { new PictureLossIndicationPacket() });
		assertTrue(Vp8Padep.isKeyFrame(encoder.encode(frame(nv21))));
		assertFalse(Vp8Padep.isKeyFrame(encoder.encode(frame(nv21))));

		// A decoder that missed the key frame cannot use the frame after it, and asks for one.
		assertNull(decoder.decode(repeat));
		assertTrue(decoder.decoderNeedsKeyFrame());
		decoder.decode(first);
		assertEquals(Width, decoder.decode(repeat).getWidth());
		assertFalse(decoder.decoderNeedsKeyFrame());
	}
}
