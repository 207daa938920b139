package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32C;

import org.junit.Test;

public class SCTPPacketTest
{
	private static SCTPPacket dataAndSackPacket()
	{
		SCTPDataChunk first = new SCTPDataChunk(true, true, false, 4294967295L, 3, 0, 51, new byte[] { 1, 2, 3 });
		SCTPDataChunk last = new SCTPDataChunk(false, false, true, 0, 65535, 7, 4294967295L, new byte[] { 9 });
		SCTPSackChunk sack = new SCTPSackChunk(4000000000L, 100, new SCTPGapAckBlock[] { new SCTPGapAckBlock(2, 3) }, new long[] { 3999999999L });
		return new SCTPPacket(new SCTPCommonHeader(5000, 5001, 3000000000L), new SCTPChunk[] { first, last, sack });
	}

	@Test
	public void packetRoundTripsDataAndSackChunksWithCRC32cChecksum()
	{
		byte[] bytes = dataAndSackPacket().getBytes();

		// Chunks padded to 4 bytes; the checksum is the standard CRC32c, least significant byte first.
		assertEquals(12 + 20 + 20 + 24, bytes.length);
		byte[] zeroed = bytes.clone();
		zeroed[8] = zeroed[9] = zeroed[10] = zeroed[11] = 0;
		CRC32C crc = new CRC32C();
		crc.update(zeroed);
		long expected = crc.getValue();
		assertEquals(expected, (bytes[8] & 0xFF) | (bytes[9] & 0xFF) << 8 | (bytes[10] & 0xFF) << 16 | (long)(bytes[11] & 0xFF) << 24);

		SCTPPacket parsed = SCTPPacket.parseBytes(bytes);
		assertTrue(SCTPPacket.verifyCRC32cChecksum(parsed));
		assertEquals(3000000000L, parsed.getHeader().getVerificationTag());
		assertEquals(3, parsed.getChunks().length);

		SCTPDataChunk first = (SCTPDataChunk)parsed.getChunks()[0];
		assertEquals(0x06, bytes[12 + 1]);
		assertTrue(first.getUnordered() && first.getBeginning() && !first.getEnding());
		assertEquals(4294967295L, first.getTSN());
		assertEquals(3, first.getStreamIdentifier());
		assertEquals(51, first.getPayloadProtocolIdentifier());
		assertArrayEquals(new byte[] { 1, 2, 3 }, first.getUserData());

		SCTPDataChunk last = (SCTPDataChunk)parsed.getChunks()[1];
		assertEquals(0x01, bytes[32 + 1]);
		assertTrue(!last.getUnordered() && !last.getBeginning() && last.getEnding());
		assertEquals(0, last.getTSN());
		assertEquals(65535, last.getStreamIdentifier());
		assertEquals(7, last.getStreamSequenceNumber());
		assertEquals(4294967295L, last.getPayloadProtocolIdentifier());
		assertArrayEquals(new byte[] { 9 }, last.getUserData());

		// The SACK is bundled after the DATA chunks.
		SCTPSackChunk sack = (SCTPSackChunk)parsed.getChunks()[2];
		assertEquals(4000000000L, sack.getCumulativeTSNACK());
	}

	@Test
	public void corruptedPacketFailsChecksumAndTruncatedChunkIsRefused()
	{
		byte[] bytes = dataAndSackPacket().getBytes();

		byte[] payloadFlipped = bytes.clone();
		payloadFlipped[28] ^= 0x01;
		assertFalse(SCTPPacket.verifyCRC32cChecksum(SCTPPacket.parseBytes(payloadFlipped)));

		byte[] checksumFlipped = bytes.clone();
		checksumFlipped[11] ^= (byte)0x80;
		assertFalse(SCTPPacket.verifyCRC32cChecksum(SCTPPacket.parseBytes(checksumFlipped)));

		byte[] truncated = new byte[bytes.length - 8];
		System.arraycopy(bytes, 0, truncated, 0, truncated.length);
		assertNull(SCTPPacket.parseBytes(truncated));
	}
}
