package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.SingleAction;
import fm.icelink.RTPPacket;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A VP8 frame through the packetizer, RED/ULPFEC and the depacketizer.
 */
public class Vp8RedFecTest
{
	private static final int RedPayloadType = 116;
	private static final int FecPayloadType = 117;
	private static final int Vp8PayloadType = 100;

	/** A key frame (bit 0 of byte 0 clear) of the given size. */
	private static byte[] frame(int size)
	{
		byte[] frame = new byte[size];
		for (int i = 0; i < size; i++)
		{
			frame[i] = (byte)(i * 7 + 3);
		}
		frame[0] = (byte)0x10;
		return frame;
	}

	/** Packetizes a frame as the sender does: payload type, consecutive sequence numbers. */
	private static List<RTPPacket> send(byte[] frame, int firstSequenceNumber)
	{
		List<RTPPacket> packets = new ArrayList<RTPPacket>();
		int sequenceNumber = firstSequenceNumber;
		for (RTPPacket packet : new Vp8Padep().packetize(frame, 90000))
		{
			packet.setPayloadType((byte)Vp8PayloadType);
			packet.setSequenceNumber(sequenceNumber++);
			packet.setSynchronizationSource(0x1234);
			packets.add(RTPPacket.parseBytes(packet.getBytes()));
		}
		return packets;
	}

	private static byte[] receive(Vp8Padep depacketizer, List<RTPPacket> packets)
	{
		byte[] result = null;
		for (RTPPacket packet : packets)
		{
			assertNull("frame completed early", result);
			result = depacketizer.depacketize(packet);
		}
		return result;
	}

	@Test
	public void largeFrameIsFragmentedAndReassembled()
	{
		byte[] frame = frame(5000);
		List<RTPPacket> packets = send(frame, 1000);

		assertEquals(5, packets.size());
		assertTrue(Vp8Packet.parseBytes(packets.get(0).getPayload()).getStartOfPartition());
		assertTrue(!Vp8Packet.parseBytes(packets.get(1).getPayload()).getStartOfPartition());
		assertTrue(packets.get(4).getMarker() && !packets.get(3).getMarker());
		assertArrayEquals(frame, receive(new Vp8Padep(), packets));
	}

	@Test
	public void lostFragmentDropsTheFrame()
	{
		Vp8Padep depacketizer = new Vp8Padep();
		List<RTPPacket> packets = send(frame(3000), 10);
		packets.remove(1);
		for (RTPPacket packet : packets)
		{
			assertNull(depacketizer.depacketize(packet));
		}

		// The incomplete frame is discarded once two later (delta) frames have come in.
		byte[] delta = new byte[] { 0x11, 1, 2 };
		assertArrayEquals(delta, receive(depacketizer, send(delta, 20)));
		assertTrue(!depacketizer.getSequenceNumberingViolated());
		assertArrayEquals(delta, receive(depacketizer, send(delta, 21)));
		assertTrue(depacketizer.getSequenceNumberingViolated());
	}

	/** Sends packets through the RED/FEC producer; returns the RED packets, FEC ones last. */
	private static List<byte[]> protect(List<RTPPacket> packets, int fecSequenceNumber)
	{
		FecProducer producer = new FecProducer(new FecContext());
		FecProtectionParameters parameters = new FecProtectionParameters();
		parameters.setMaxFecFrames(1);
		parameters.setFecMaskType(FecMaskType.Random);
		producer.setFecParameters(parameters, 0);

		List<byte[]> red = new ArrayList<byte[]>();
		int header = RTPPacket.getHeaderLength();
		for (RTPPacket packet : packets)
		{
			byte[] bytes = packet.getBytes();
			FecRedPacket redPacket = producer.buildRedPacket(bytes, bytes.length - header, header, RedPayloadType);
			red.add(redPacket.getData());
			assertTrue(producer.addRtpPacketAndGenerateFec(bytes, bytes.length - header, header));
		}
		while (producer.getFecAvailable())
		{
			red.add(producer.getFecPacket(RedPayloadType, FecPayloadType, fecSequenceNumber++, header).getData());
		}
		return red;
	}

	private static List<RTPPacket> unprotect(List<byte[]> redPackets)
	{
		final List<RTPPacket> media = new ArrayList<RTPPacket>();
		FecReceiver receiver = new FecReceiver(new SingleAction<FecRawPacket>()
		{
			@Override
			public void invoke(FecRawPacket packet)
			{
				media.add(RTPPacket.parseBytes(packet.getData(), packet.getLength()));
			}
		});
		for (byte[] bytes : redPackets)
		{
			RTPPacket red = RTPPacket.parseBytes(bytes);
			assertEquals(RedPayloadType, red.getPayloadType());
			assertTrue(receiver.addReceivedRedPacket(RTPPacket.getHeaderLength(), red.getSequenceNumber(), bytes, bytes.length, FecPayloadType));
			assertTrue(receiver.processReceivedFec());
		}
		return media;
	}

	@Test
	public void redUnwrapsToTheMediaPacketsAndFecRecoversALostOne()
	{
		byte[] frame = frame(3000);
		List<RTPPacket> sent = send(frame, 65533);
		List<byte[]> red = protect(sent, 0);
		assertEquals("3 media packets and 1 FEC packet", 4, red.size());

		List<RTPPacket> all = unprotect(red);
		for (int i = 0; i < sent.size(); i++)
		{
			assertArrayEquals(sent.get(i).getBytes(), all.get(i).getBytes());
		}

		red.remove(1);
		List<RTPPacket> received = unprotect(red);
		assertEquals(3, received.size());
		RTPPacket recovered = received.get(2);
		assertEquals(65534, recovered.getSequenceNumber());
		assertArrayEquals(sent.get(1).getBytes(), recovered.getBytes());
		assertArrayEquals(frame, receive(new Vp8Padep(), received));
	}

	@Test
	public void twoLossesUnderOneFecPacketAreNotRecovered()
	{
		List<byte[]> red = protect(send(frame(3000), 500), 503);
		red.remove(2);
		red.remove(0);

		assertEquals(1, unprotect(red).size());
	}
}
