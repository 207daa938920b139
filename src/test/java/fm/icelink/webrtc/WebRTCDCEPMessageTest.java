package fm.icelink.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.ChannelTypes;

import org.junit.Test;

public class WebRTCDCEPMessageTest
{
	@Test
	public void openAndAckParseBackByMessageType() throws Exception
	{
		byte[] open = new WebRTCDCEPDataChannelOpen(ChannelTypes.reliableUnordered(), "chat", "json").getBytes();
		assertEquals(12 + 4 + 4, open.length);

		WebRTCDCEPMessage parsed = WebRTCDCEPMessage.parseBytes(open, 0);
		assertEquals(3, parsed.getMessageType());
		WebRTCDCEPDataChannelOpen parsedOpen = (WebRTCDCEPDataChannelOpen)parsed;
		assertEquals((byte)0x80, parsedOpen.getChannelType());
		assertEquals("chat", parsedOpen.getLabel());
		assertEquals("json", parsedOpen.getProtocol());

		assertTrue(WebRTCDCEPMessage.parseBytes(new WebRTCDCEPDataChannelAck().getBytes(), 0) instanceof WebRTCDCEPDataChannelAck);

		// A label length that runs past the end is refused.
		open[9] = 100;
		assertNull(WebRTCDCEPMessage.parseBytes(open, 0));
	}
}
