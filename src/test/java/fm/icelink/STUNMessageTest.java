package fm.icelink;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import app.core.ByteUtils;

/**
 * STUN messages, attributes and error codes, checked against the test vectors of RFC 5769.
 */
public class STUNMessageTest
{
    // RFC 5769 2.1: a Binding request with SOFTWARE, PRIORITY, ICE-CONTROLLED, USERNAME,
    // MESSAGE-INTEGRITY and FINGERPRINT.
    private static final String SAMPLE_REQUEST =
        "000100582112a442b7e7a701bc34d686fa87dfae802200105354554e207465737420636c69656e74"
        + "002400046e0001ff80290008932ff9b151263b36000600096576746a3a68367659202020"
        + "000800149aeaa70cbfd8cb56781ef2b5b2d3f249c1b571a280280004e57a3bcf";
    // RFC 5769 2.2 and 2.3: Binding success responses whose XOR-MAPPED-ADDRESS is
    // 192.0.2.1:32853 and [2001:db8:1234:5678:11:2233:4455:6677]:32853.
    private static final String SAMPLE_IPV4_RESPONSE =
        "0101003c2112a442b7e7a701bc34d686fa87dfae8022000b7465737420766563746f7220"
        + "002000080001a147e112a643000800142b91f599fd9e90c38c7489f92af9ba53f06be7d7"
        + "80280004c07d4c96";
    private static final String SAMPLE_IPV6_RESPONSE =
        "010100482112a442b7e7a701bc34d686fa87dfae8022000b7465737420766563746f7220"
        + "002000140002a1470113a9faa5d3f179bc25f4b5bed2b9d900080014a382954e4be67bf1"
        + "1784c97c8292c275bfe3ed4180280004c8fb0b4c";
    private static final byte[] PASSWORD = "VOkJxbRl1RmTxUk/WvJxBt".getBytes(StandardCharsets.UTF_8);

    @Test
    public void bindingRequestRoundTripsWithIntegrityAndFingerprint()
    {
        STUNBindingRequest request = new STUNBindingRequest();
        request.setUsername(new STUNUsernameAttribute("peer:self"));
        request.setPriority(new STUNPriorityAttribute(0x6e0001ffL));
        request.setIceControlling(new STUNIceControllingAttribute(0x0123456789abcdefL));
        request.setUseCandidate(new STUNUseCandidateAttribute());
        request.setFingerprint(new STUNFingerprintAttribute());
        request.setMessageIntegrity(new STUNMessageIntegrityAttribute(PASSWORD));
        byte[] bytes = request.getBytes();

        // Header: Binding request, the attribute length, the magic cookie, then the transaction ID.
        assertEquals("0001", ByteUtils.toHexRange(bytes, 0, 2));
        assertEquals(bytes.length - 20, ByteUtils.nativeBytesToUnsignedShort(bytes, 2));
        assertEquals("2112a442", ByteUtils.toHexRange(bytes, 4, 4));
        // MESSAGE-INTEGRITY and FINGERPRINT come last, in that order, wherever they were set.
        assertEquals("8028", ByteUtils.toHexRange(bytes, bytes.length - 8, 2));
        assertEquals("0008", ByteUtils.toHexRange(bytes, bytes.length - 32, 2));

        STUNMessage parsed = STUNMessage.parseBytes(bytes);
        assertTrue(parsed instanceof STUNBindingRequest);
        assertEquals(STUNMessageType.Request, parsed.getMessageType());
        assertArrayEquals(request.getTransactionId(), parsed.getTransactionId());
        assertEquals("peer:self", parsed.getUsername().getValue());
        assertEquals(0x6e0001ffL, parsed.getPriority().getPriority());
        assertNotNull(parsed.getIceControlling());
        assertNotNull(parsed.getUseCandidate());
        assertNotNull(parsed.getFingerprint());
        assertTrue(parsed.getMessageIntegrity().isValid(PASSWORD));
        assertFalse(parsed.getMessageIntegrity().isValid("other".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void rfc5769RequestIntegrityAndFingerprintRefuseTampering()
    {
        STUNMessage request = STUNMessage.parseBytes(ByteUtils.fromHex(SAMPLE_REQUEST));
        assertTrue(request instanceof STUNBindingRequest);
        assertEquals("evtj:h6vY", request.getUsername().getValue());
        assertEquals(0x6e0001ffL, request.getPriority().getPriority());
        assertNotNull(request.getIceControlled());
        assertNotNull(request.getFingerprint());
        assertTrue(request.getMessageIntegrity().isValid(PASSWORD));

        // One changed byte inside USERNAME breaks both the HMAC and the CRC.
        byte[] tampered = ByteUtils.fromHex(SAMPLE_REQUEST);
        tampered[72] ^= 0x01;
        STUNMessage forged = STUNMessage.parseBytes(tampered);
        assertNotNull(forged);
        assertFalse(forged.getMessageIntegrity().isValid(PASSWORD));
        assertNull(forged.getFingerprint());
    }

    @Test
    public void xorMappedAddressDecodesAndEncodesForIPv4AndIPv6() throws Exception
    {
        STUNMessage v4 = STUNMessage.parseBytes(ByteUtils.fromHex(SAMPLE_IPV4_RESPONSE));
        assertTrue(v4 instanceof STUNBindingResponse);
        assertEquals(STUNMessageType.SuccessResponse, v4.getMessageType());
        assertEquals("192.0.2.1", v4.getXorMappedAddress().getIPAddress());
        assertEquals(32853, v4.getXorMappedAddress().getPort());
        assertTrue(v4.getMessageIntegrity().isValid(PASSWORD));
        assertNotNull(v4.getFingerprint());
        assertEquals("002000080001a147e112a643",
            ByteUtils.toHex(new STUNXorMappedAddressAttribute("192.0.2.1", 32853, v4.getTransactionId()).getBytes()));

        STUNMessage v6 = STUNMessage.parseBytes(ByteUtils.fromHex(SAMPLE_IPV6_RESPONSE));
        assertEquals(InetAddress.getByName("2001:db8:1234:5678:11:2233:4455:6677"), InetAddress.getByName(v6.getXorMappedAddress().getIPAddress()));
        assertEquals(32853, v6.getXorMappedAddress().getPort());
        assertTrue(v6.getMessageIntegrity().isValid(PASSWORD));
        assertNotNull(v6.getFingerprint());
        assertEquals("002000140002a1470113a9faa5d3f179bc25f4b5bed2b9d9",
            ByteUtils.toHex(new STUNXorMappedAddressAttribute("2001:db8:1234:5678:11:2233:4455:6677", 32853, v6.getTransactionId()).getBytes()));
    }

    @Test
    public void errorResponseCarriesCodeAndMapsToItsException()
    {
        STUNAllocateResponse response = new STUNAllocateResponse(STUNMessage.generateTransactionId(), false);
        response.setErrorCode(new STUNErrorCodeAttribute(438, "Stale Nonce"));
        response.setNonce(new STUNNonceAttribute("n2"));
        response.setRealm(new STUNRealmAttribute("example.org"));
        byte[] bytes = response.getBytes();

        // Allocate error response type, then ERROR-CODE: class 4 and number 38 after two zero bytes.
        assertEquals("0113", ByteUtils.toHexRange(bytes, 0, 2));
        assertEquals("0009000f00000426", ByteUtils.toHexRange(bytes, 20, 8));

        STUNMessage parsed = STUNMessage.parseBytes(bytes);
        assertTrue(parsed instanceof STUNAllocateResponse);
        assertEquals(STUNMessageType.ErrorResponse, parsed.getMessageType());
        assertEquals(438, parsed.getErrorCode().getCode());

        STUNException error = STUNException.createException(parsed.getErrorCode().getCode(), parsed);
        assertTrue(error instanceof STUNStaleNonceException);
        assertEquals("n2", ((STUNStaleNonceException)error).getNonce().getValue());
        assertEquals("example.org", ((STUNStaleNonceException)error).getRealm().getValue());
        assertEquals(401, STUNException.getCode(STUNUnauthorizedException.class));
        assertEquals(0, STUNException.getCode(IllegalStateException.class));
        assertNull(STUNException.createException(499, parsed));
    }

    @Test
    public void unknownComprehensionRequiredAttributeIsSkipped()
    {
        STUNBindingRequest request = new STUNBindingRequest();
        request.setUsername(new STUNUsernameAttribute("a:b"));
        byte[] known = request.getBytes();

        // Type 0x0030 (comprehension-required, not registered) with a 5-byte value and 3 bytes of
        // padding, placed before USERNAME.
        byte[] unknown = ByteUtils.fromHex("003000050102030405000000");
        byte[] bytes = new byte[known.length + unknown.length];
        System.arraycopy(known, 0, bytes, 0, 20);
        System.arraycopy(unknown, 0, bytes, 20, unknown.length);
        System.arraycopy(known, 20, bytes, 20 + unknown.length, known.length - 20);
        byte[] length = ByteUtils.intToShortNativeBytes(bytes.length - 20);
        bytes[2] = length[0];
        bytes[3] = length[1];

        STUNMessage parsed = STUNMessage.parseBytes(bytes);
        assertTrue(parsed instanceof STUNBindingRequest);
        assertEquals(1, parsed.getAttributes().length);
        assertEquals("a:b", parsed.getUsername().getValue());
    }
}
