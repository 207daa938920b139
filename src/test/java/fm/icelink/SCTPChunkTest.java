package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fm.NullableLong;

import org.junit.Test;

public class SCTPChunkTest
{
	@Test
	public void initAndInitAckRoundTripWithParametersAndSignedCookie()
	{
		SCTPInitChunk init = new SCTPInitChunk(123456789L, 100, 1024, 2048, 3000000000L,
			new SCTPIPv4ChunkParameter[] { new SCTPIPv4ChunkParameter(new byte[] { 127, 0, 0, 1 }) },
			new SCTPCookiePreservativeChunkParameter(5000), null,
			new SCTPSupportedAddressTypesChunkParameter(new int[] { 5 }));
		SCTPInitChunk parsedInit = SCTPInitChunk.parseBytes(init.getBytes());
		assertEquals(123456789L, parsedInit.getInitiateTag());
		assertEquals(3000000000L, parsedInit.getITSN());
		assertEquals(2048, parsedInit.getMIS());
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, parsedInit.getIPv4Addresses()[0].getAddress());
		assertEquals(5000, parsedInit.getSuggestedCookieLifeSpanIncrement().getSuggestedCookieLifeSpanIncrement());
		assertArrayEquals(new int[] { 5 }, parsedInit.getSupportedAddressTypes().getAddressTypes());

		SCTPAssociationState cookieState = new SCTPAssociationState(987654321L, 123456789L, 100, 2999999999L, 16);
		SCTPInitAckChunk initAck = new SCTPInitAckChunk(987654321L, 100, 16, 16, 987654321L,
			new SCTPStateCookieChunkParameter(cookieState.getNewCookie()), null, null,
			new SCTPUnrecognizedParameterChunkParameter(new byte[] { (byte)0x80, 1, 0, 5, 42 }));
		SCTPInitAckChunk parsedAck = SCTPInitAckChunk.parseBytes(initAck.getBytes());
		assertEquals(987654321L, parsedAck.getITSN());
		assertArrayEquals(new byte[] { (byte)0x80, 1, 0, 5, 42 }, parsedAck.getUnrecognizedParameter().getUnrecognizedParameter());

		// The echoed cookie gives back the association it was made for; a changed byte is refused.
		byte[] cookie = parsedAck.getStateCookieChunk().getStateCookieBytes();
		SCTPCookieEchoChunk echo = SCTPCookieEchoChunk.parseBytes(new SCTPCookieEchoChunk(cookie).getBytes());
		SCTPAssociationState echoed = new SCTPAssociationState(SCTPStateCookie.parseBytes(echo.getCookieBytes()));
		assertEquals(987654321L, echoed.getMyVerificationTag());
		assertEquals(123456789L, echoed.getPeerVerificationTag());
		assertEquals(2999999999L, echoed.getGreatestCumulativeTSNReceived());
		assertEquals(987654321L, echoed.getNextTSNToSend());
		assertEquals(16, echoed.getOutboundChannels().getCount());

		cookie[2] ^= 1;
		assertNull(SCTPStateCookie.parseBytes(cookie));

		// A peer may put the cookie after another parameter: it is read from its own place.
		byte[] ackBytes = initAck.getBytes();
		int cookieEnd = 20 + ((((ackBytes[22] & 0xFF) << 8 | (ackBytes[23] & 0xFF)) + 3) & ~3);
		byte[] reordered = ackBytes.clone();
		System.arraycopy(ackBytes, cookieEnd, reordered, 20, ackBytes.length - cookieEnd);
		System.arraycopy(ackBytes, 20, reordered, 20 + ackBytes.length - cookieEnd, cookieEnd - 20);
		assertArrayEquals(SCTPInitAckChunk.parseBytes(ackBytes).getStateCookieChunk().getStateCookieBytes(),
			SCTPInitAckChunk.parseBytes(reordered).getStateCookieChunk().getStateCookieBytes());
	}

	@Test
	public void sackAndErrorChunksRoundTripUnsignedFields()
	{
		SCTPSackChunk sack = SCTPSackChunk.parseBytes(new SCTPSackChunk(4000000000L, 3000000000L, new SCTPGapAckBlock[] { new SCTPGapAckBlock(2, 65535) }, new long[] { 3999999999L }).getBytes());
		assertEquals(4000000000L, sack.getCumulativeTSNACK());
		assertEquals(3000000000L, sack.getA_RWND());
		assertEquals(65535, sack.getGapAckBlocks()[0].getGapAckBlockEnd());
		assertEquals(3999999999L, sack.getDuplicateTSNs()[0]);

		SCTPErrorChunk error = SCTPErrorChunk.parseBytes(new SCTPErrorChunk(new SCTPErrorCause[] {
			new SCTPStaleCookieError(new NullableLong(3000000000L)),
			new SCTPUnrecognizedChunkType(new byte[] { 99, 0, 0, 5, 1 }) }).getBytes());
		assertEquals(3000000000L, ((SCTPStaleCookieError)error.getErrorCauses()[0]).getMeasureOfStaleness());
		assertArrayEquals(new byte[] { 99, 0, 0, 5, 1 }, ((SCTPUnrecognizedChunkType)error.getErrorCauses()[1]).getUnrecognizedChunk());
	}
}
