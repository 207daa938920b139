package fm.icelink;

import static org.junit.Assert.*;

import org.junit.Test;

import app.core.SdpBareAttribute;

/**
 * Session descriptions (RFC 4566) as the ICE agent reads and writes them.
 */
public class SDPMessageTest
{
    // An offer with a session part and one DTLS/SCTP data section carrying ICE credentials,
    // DTLS fingerprint and setup, SCTP port and size, and two candidates.
    private static final String OFFER =
        "v=0\r\n"
        + "o=- 4611731400430051336 2 IN IP4 127.0.0.1\r\n"
        + "s=IceLink\r\n"
        + "t=0 0\r\n"
        + "a=ice-options:trickle\r\n"
        + "m=application 50102 DTLS/SCTP webrtc-datachannel\r\n"
        + "c=IN IP4 192.0.2.10\r\n"
        + "a=ice-ufrag:F7gI\r\n"
        + "a=ice-pwd:x9cml/YzichV2+XlhiMu8g\r\n"
        + "a=fingerprint:sha-256 4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF:3E:5D:49:6B:19:E5:7C:AB:4A:AD:B9:B1:3F:82:18:3B:54:02:12:DF\r\n"
        + "a=setup:actpass\r\n"
        + "a=rtcp-mux\r\n"
        + "a=sctp-port:5000\r\n"
        + "a=max-message-size:65536\r\n"
        + "a=candidate:1 1 udp 2130706431 192.0.2.10 50102 typ host\r\n"
        + "a=candidate:2 1 udp 1694498815 203.0.113.7 61000 typ srflx raddr 192.0.2.10 rport 50102 generation 0\r\n";

    @Test
    public void fullOfferRoundTripsWithTypedAttributes() throws Exception
    {
        SDPMessage message = SDPMessage.parse(OFFER);

        assertEquals(OFFER, message.toString());
        assertTrue(message.getSessionAttributes()[0] instanceof SDPIceOptionsAttribute);

        SDPMediaDescription data = message.getMediaDescriptions()[0];
        assertEquals(SDPMediaType.getApplication(), data.getMedia().getMediaType());
        assertEquals(50102, data.getMedia().getTransportPort());
        assertEquals("DTLS/SCTP", data.getMedia().getTransportProtocol());
        assertEquals("webrtc-datachannel", data.getMedia().getFormatDescription());

        SDPAttribute[] attributes = data.getMediaAttributes();
        assertEquals("F7gI", ((SDPIceUfragAttribute) attributes[0]).getUfrag());
        assertEquals("x9cml/YzichV2+XlhiMu8g", ((SDPIcePasswordAttribute) attributes[1]).getPassword());
        SDPFingerprintAttribute fingerprint = (SDPFingerprintAttribute) attributes[2];
        assertEquals("sha-256", fingerprint.getHashFunction());
        assertTrue(fingerprint.getFingerprint().startsWith("4A:AD:B9"));
        assertEquals("actpass", ((SDPSetupAttribute) attributes[3]).getSetup());
        assertTrue(attributes[4] instanceof SdpBareAttribute);
        assertEquals(5000, ((SDPSctpPortAttribute) attributes[5]).getPort());
        assertEquals(65536, ((SDPSctpMaxMessageSizeAttribute) attributes[6]).getMaxMessageSize());

        SDPCandidateAttribute srflx = (SDPCandidateAttribute) attributes[8];
        assertEquals(1, srflx.getComponentId());
        assertEquals("udp", srflx.getProtocol());
        assertEquals(1694498815L, srflx.getPriority());
        assertEquals("203.0.113.7", srflx.getConnectionAddress());
        assertEquals(61000, srflx.getPort());
        assertEquals("srflx", srflx.getCandidateType());
        assertEquals("192.0.2.10", srflx.getRelatedAddress());
        assertEquals(50102, srflx.getRelatedPort());

        // A candidate as signalled on its own (Candidate keeps the "a=" prefix) reads the same.
        SDPCandidateAttribute host = (SDPCandidateAttribute) SDPAttribute.parse(attributes[7].toString());
        assertEquals("host", host.getCandidateType());
        assertNull(host.getRelatedAddress());
    }
}
