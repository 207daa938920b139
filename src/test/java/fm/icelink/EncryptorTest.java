package fm.icelink;

import static org.junit.Assert.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import app.core.ByteUtils;

/**
 * SRTP and SRTCP (RFC 3711) as the Encryptor applies them to a stream's packets.
 */
public class EncryptorTest
{
    // RFC 3711 appendix B.3.
    private static final byte[] MASTER_KEY = ByteUtils.fromHex("E1F97A0D3E018BE0D64FA32C06DE4139");
    private static final byte[] MASTER_SALT = ByteUtils.fromHex("0EC675AD498AFEEBB6960B3AABE6");
    private static final byte[] CIPHER_KEY = ByteUtils.fromHex("C61E7A93744F39EE10734AFE3FF7A087");
    private static final byte[] CIPHER_SALT = ByteUtils.fromHex("30CBBC08863D8C85D49DB34A9AE1");
    private static final byte[] AUTH_KEY = ByteUtils.fromHex("CEBE321F6FF7716B6FD4AB49AF256A156D38BAA4");

    private static final byte[] PEER_KEY = ByteUtils.fromHex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] PEER_SALT = ByteUtils.fromHex("0102030405060708090A0B0C0D0E");

    @Test
    public void keyDerivationAndKeystreamMatchRfc3711()
    {
        assertArrayEquals(CIPHER_KEY, Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 0, 16));
        assertArrayEquals(AUTH_KEY, Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 1, 20));
        assertArrayEquals(CIPHER_SALT, Encryptor.deriveKey(MASTER_KEY, MASTER_SALT, 2, 14));

        // Appendix B.2: the keystream of counters F0F1...FD0000 up to F0F1...FDFF01.
        byte[] keystream = new byte[0xFF02 * 16];
        Encryptor.transform(ByteUtils.fromHex("2B7E151628AED2A6ABF7158809CF4F3C"), ByteUtils.fromHex("F0F1F2F3F4F5F6F7F8F9FAFBFCFD"), 0, 0, keystream, 0, keystream.length);
        assertEquals("E03EAD0935C95E80E166B16DD92B4EB4D23513162B02D0F72A43A2FE4A5F97AB41E95B3BB0A2E8DD477901E4FCA894C0",
            ByteUtils.toHex(ByteUtils.copyRange(keystream, 0, 48)).toUpperCase());
        assertEquals("EC8CDF7398607CB0F2D21675EA9EA1E4362B7C3C6773516318A077D7FC5073AE6A2CC3787889374FBEB4C81B17BA6C44",
            ByteUtils.toHex(ByteUtils.copyRange(keystream, keystream.length - 48, 48)).toUpperCase());
    }

    @Test
    public void srtpProtectsWithDerivedKeysAndRollsOver() throws Exception
    {
        Encryptor sender = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, MASTER_KEY, MASTER_SALT, PEER_KEY, PEER_SALT);
        Encryptor receiver = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, PEER_KEY, PEER_SALT, MASTER_KEY, MASTER_SALT);

        for (int[] step : new int[][] { { 65535, 0 }, { 0, 1 } })
        {
            byte[] payload = "sixteen byte pay+tail".getBytes("UTF-8");
            RTPPacket packet = rtpPacket(step[0], payload);
            byte[] plain = packet.getBytes();
            byte[] protectedBytes = sender.encryptRTP(packet);

            // Header in the clear, payload under the B.3 session key and salt at index
            // ROC * 65536 + SEQ, then 10 bytes of HMAC-SHA1 over the packet and the ROC.
            byte[] expected = plain.clone();
            Encryptor.transform(CIPHER_KEY, CIPHER_SALT, 0x01020304L, step[1] * 65536L + step[0], expected, 12, payload.length);
            assertArrayEquals(expected, ByteUtils.copyRange(protectedBytes, 0, plain.length));
            assertArrayEquals(hmac(AUTH_KEY, expected, ByteUtils.intToNativeBytes(step[1]), 10), ByteUtils.copyRange(protectedBytes, plain.length, 10));

            RTPPacket received = receiver.decryptRTP(protectedBytes);
            assertEquals(step[0], received.getSequenceNumber());
            assertArrayEquals(payload, received.getPayload());
        }
    }

    @Test
    public void srtpRefusesTamperedAndReplayedPackets() throws Exception
    {
        Encryptor sender = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Aes128Weak, MASTER_KEY, MASTER_SALT, PEER_KEY, PEER_SALT);
        Encryptor receiver = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Aes128Weak, PEER_KEY, PEER_SALT, MASTER_KEY, MASTER_SALT);

        byte[] first = sender.encryptRTP(rtpPacket(10, new byte[] { 1, 2, 3 }));
        byte[] second = sender.encryptRTP(rtpPacket(11, new byte[] { 4, 5, 6 }));
        // The weak mode carries a 32-bit tag.
        assertEquals(12 + 3 + 4, second.length);

        byte[] tampered = second.clone();
        tampered[13] ^= 1;
        assertRefused(receiver, tampered);

        assertArrayEquals(new byte[] { 4, 5, 6 }, receiver.decryptRTP(second).getPayload());
        // An older packet inside the window is still accepted once; a repeat is refused.
        assertArrayEquals(new byte[] { 1, 2, 3 }, receiver.decryptRTP(first).getPayload());
        assertRefused(receiver, first);
        assertRefused(receiver, second);
    }

    @Test
    public void srtcpProtectsCompoundPacketsWithIndexAndRefusesTamperingAndReplay() throws Exception
    {
        Encryptor sender = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, MASTER_KEY, MASTER_SALT, PEER_KEY, PEER_SALT);
        Encryptor receiver = new Encryptor(StreamProtocol.Rtp, EncryptionMode.Default, PEER_KEY, PEER_SALT, MASTER_KEY, MASTER_SALT);

        RTCPByePacket bye = new RTCPByePacket(new long[] { 0x01020304L });
        bye.setReasonForLeaving("done");
        RTCPPacket[] packets = new RTCPPacket[] { new RTCPSrPacket(0x01020304L, 0x0102030405060708L, 160, 1, 21), bye };
        byte[] plain = RTCPPacket.getBytes(packets);

        byte[] first = sender.encryptRTCP(packets);
        byte[] second = sender.encryptRTCP(packets);
        // Header and sender SSRC stay clear, the rest is encrypted, then E flag + index and a
        // 10-byte tag follow.
        assertEquals(plain.length + 4 + 10, first.length);
        assertArrayEquals(ByteUtils.copyRange(plain, 0, 8), ByteUtils.copyRange(first, 0, 8));
        assertFalse(ByteUtils.equalArrays(ByteUtils.copyRange(plain, 8, 8), ByteUtils.copyRange(first, 8, 8)));
        assertEquals("80000000", ByteUtils.toHex(ByteUtils.copyRange(first, plain.length, 4)));
        assertEquals("80000001", ByteUtils.toHex(ByteUtils.copyRange(second, plain.length, 4)));

        assertNull("RTP is not RTCP", receiver.decryptRTCP(rtpPacket(1, new byte[8]).getBytes()));
        assertNull("RTCP is not RTP", receiver.decryptRTP(first));

        byte[] tampered = second.clone();
        tampered[plain.length + 3] ^= 1;
        try
        {
            receiver.decryptRTCP(tampered);
            fail("tampered SRTCP accepted");
        }
        catch (Exception expected)
        {
        }

        RTCPPacket[] received = receiver.decryptRTCP(first);
        assertEquals(2, received.length);
        assertEquals(0x0102030405060708L, ((RTCPSrPacket)received[0]).getNTPTimestamp());
        assertEquals("done", ((RTCPByePacket)received[1]).getReasonForLeaving());
        try
        {
            receiver.decryptRTCP(first);
            fail("replayed SRTCP accepted");
        }
        catch (Exception expected)
        {
        }
    }

    private static RTPPacket rtpPacket(int sequenceNumber, byte[] payload)
    {
        RTPPacket packet = new RTPPacket(payload);
        packet.setSequenceNumber(sequenceNumber);
        packet.setTimestamp(1000);
        packet.setPayloadType((byte)96);
        packet.setSynchronizationSource(0x01020304L);
        return packet;
    }

    private static byte[] hmac(byte[] key, byte[] data, byte[] suffix, int length) throws Exception
    {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        mac.update(data);
        mac.update(suffix);
        return ByteUtils.copyRange(mac.doFinal(), 0, length);
    }

    private static void assertRefused(Encryptor receiver, byte[] data)
    {
        try
        {
            receiver.decryptRTP(data);
            fail("packet accepted");
        }
        catch (Exception expected)
        {
        }
    }
}
