package fm.icelink;

import static org.junit.Assert.*;

import org.junit.Test;

import app.core.ByteUtils;

/**
 * The RTP and RTCP wire formats (RFC 3550).
 */
public class RTPPacketTest
{
    @Test
    public void rtpHeaderWithContributingSourcesExtensionAndPaddingRoundTrips() throws Exception
    {
        byte[] bytes = ByteUtils.fromHex(
            "b2e01234deadbeef01020304" // V=2 P X CC=2, M PT=96, seq, timestamp, SSRC
            + "0a0b0c0dfffffffe"        // two contributing sources
            + "bede000110aa0000"        // extension profile 0xBEDE, one word of data
            + "010203"                  // payload
            + "000003");                // three bytes of padding
        RTPPacket packet = RTPPacket.parseBytes(bytes);

        assertTrue(packet.getMarker());
        assertEquals(96, packet.getPayloadType());
        assertEquals(0x1234, packet.getSequenceNumber());
        assertEquals(0xDEADBEEFL, packet.getTimestamp());
        assertEquals(0x01020304L, packet.getSynchronizationSource());
        assertArrayEquals(new long[] { 0x0A0B0C0DL, 0xFFFFFFFEL }, packet.getContributingSources());
        assertEquals(0xBEDE, packet.getHeaderExtensionProfile());
        assertArrayEquals(ByteUtils.fromHex("10aa0000"), packet.getHeaderExtension());
        assertArrayEquals(new byte[] { 1, 2, 3 }, packet.getPayload());
        assertArrayEquals(bytes, packet.getBytes());

        // Truncated extensions and padding longer than the packet are refused.
        assertNull(RTPPacket.parseBytes(ByteUtils.copyRange(bytes, 0, 26)));
        assertNull(RTPPacket.parseBytes(ByteUtils.fromHex("a06000010000000000000001ff")));
        // Sequence numbers compare across the wrap.
        assertEquals(1, RTPPacket.getSequenceNumberDelta(0, 65535));
        assertEquals(-2, RTPPacket.getSequenceNumberDelta(65535, 1));
        // The jitter buffer takes the packet after the wrap as the next one in order.
        JitterBuffer buffer = new JitterBuffer(4);
        assertTrue(buffer.addPacket(new JitterBufferPacket(RTPPacket.parseBytes(ByteUtils.fromHex("8060ffff000000000000000101")))));
        assertEquals(65535, buffer.removePacket().getPacket().getSequenceNumber());
        assertTrue(buffer.addPacket(new JitterBufferPacket(RTPPacket.parseBytes(ByteUtils.fromHex("80600000000000000000000101")))));
        assertEquals(0, buffer.removePacket().getPacket().getSequenceNumber());
    }

    @Test
    public void compoundRtcpPacketParses() throws Exception
    {
        RTCPSrPacket senderReport = new RTCPSrPacket(0x11111111L, NetworkTimeProtocol.dateTimeToNTP(new java.util.Date(0)), 8000, 50, 4000);
        senderReport.setReportBlocks(new RTCPReportBlock[] { new RTCPReportBlock(0x22222222L, (short)64, -3, 70000, 12, 0x12345678, 65536) });

        RTCPSdesPacket sdes = new RTCPSdesPacket();
        sdes.setSourceDescriptionChunks(new RTCPSourceDescriptionChunk[] { chunk(0x11111111L, "alice"), chunk(0x33333333L, "bob") });

        RTCPByePacket bye = new RTCPByePacket(new long[] { 0x11111111L, 0x33333333L });
        bye.setReasonForLeaving("bye now");

        byte[] bytes = RTCPPacket.getBytes(new RTCPPacket[] { senderReport, sdes, bye });
        // Version 2 with one report block, type 200, (4 + 24 + 24) / 4 - 1 = 12 words.
        assertEquals("81c8000c", ByteUtils.toHex(ByteUtils.copyRange(bytes, 0, 4)));

        RTCPPacket[] packets = RTCPPacket.parseBytes(bytes);
        assertEquals(3, packets.length);

        RTCPSrPacket sr = (RTCPSrPacket)packets[0];
        assertEquals(0x11111111L, sr.getSynchronizationSource());
        // 1970-01-01 is 2208988800 s after the NTP epoch.
        assertEquals(2208988800L << 32, sr.getNTPTimestamp());
        assertEquals(1, sr.getReportBlocks().length);
        assertEquals(0.25, sr.getReportBlocks()[0].getPercentLost(), 0);
        assertArrayEquals(senderReport.getReportBlocks()[0].getBytes(), sr.getReportBlocks()[0].getBytes());

        RTCPSourceDescriptionChunk[] chunks = ((RTCPSdesPacket)packets[1]).getSourceDescriptionChunks();
        assertEquals(2, chunks.length);
        assertEquals(0x33333333L, chunks[1].getSynchronizationSource());
        assertEquals("bob", chunks[1].getSourceDescriptionItems()[0].getText());

        RTCPByePacket parsedBye = (RTCPByePacket)packets[2];
        assertArrayEquals(new long[] { 0x11111111L, 0x33333333L }, parsedBye.getSynchronizationAndContributingSources());
        assertEquals("bye now", parsedBye.getReasonForLeaving());

        // A packet whose length runs past the data ends the compound; what came before is kept.
        byte[] cut = ByteUtils.copyRange(bytes, 0, bytes.length - 4);
        assertEquals(2, RTCPPacket.parseBytes(cut).length);
    }

    private static RTCPSourceDescriptionChunk chunk(long synchronizationSource, String cname)
    {
        RTCPSourceDescriptionItem item = new RTCPSourceDescriptionItem();
        item.setType((byte)1);
        item.setText(cname);
        RTCPSourceDescriptionChunk chunk = new RTCPSourceDescriptionChunk();
        chunk.setSynchronizationSource(synchronizationSource);
        chunk.setSourceDescriptionItems(new RTCPSourceDescriptionItem[] { item });
        return chunk;
    }
}
