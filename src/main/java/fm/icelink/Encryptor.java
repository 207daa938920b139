package fm.icelink;

import java.security.MessageDigest;
import java.util.HashMap;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import app.core.ByteUtils;

/**
 * Protects outgoing and checks incoming packets of one stream with SRTP and SRTCP (RFC 3711):
 * session keys derived from the master key and salt (key derivation rate 0), AES-128 in counter
 * mode, HMAC-SHA1 tags, the rollover counter and the SRTCP index, and a 64-packet replay window
 * per source. The local master key and salt protect what this side sends; the remote ones check
 * and decrypt what it receives. EncryptionMode.Null sends and reads packets unprotected.
 *
 * SCTP packets get the SRTCP transform: their 8-byte port and verification tag header stays in
 * the clear, the verification tag takes the place of the source, and they share the SRTCP index
 * sequence, so no index is used twice under one key.
 */
public class Encryptor
{
    private static final int LABEL_RTP_ENCRYPTION = 0;
    private static final int LABEL_RTP_AUTHENTICATION = 1;
    private static final int LABEL_RTP_SALT = 2;
    private static final int LABEL_RTCP_ENCRYPTION = 3;
    private static final int LABEL_RTCP_AUTHENTICATION = 4;
    private static final int LABEL_RTCP_SALT = 5;

    // SRTCP always carries an 80-bit tag, also where SRTP uses a 32-bit one (RFC 5764 4.1.2).
    private static final int RTCP_TAG_LENGTH = 10;

    private EncryptionMode _encryptionMode;
    private int _rtpTagLength;
    private boolean _encrypt;

    private SessionKeys _localKeys;
    private SessionKeys _remoteKeys;

    private Object _sendLock = new Object();
    private Object _receiveLock = new Object();
    private HashMap<Long, ReplayWindow> _sendRtpStates = new HashMap<Long, ReplayWindow>();
    private HashMap<Long, ReplayWindow> _receiveRtpStates = new HashMap<Long, ReplayWindow>();
    private HashMap<Long, Long> _sendControlIndexes = new HashMap<Long, Long>();
    private HashMap<Long, ReplayWindow> _receiveControlStates = new HashMap<Long, ReplayWindow>();

    /**
     * The session keys of one direction.
     */
    private static class SessionKeys
    {
        BlockCipher rtpCipher;
        byte[] rtpSalt;
        HMac rtpMac;
        BlockCipher rtcpCipher;
        byte[] rtcpSalt;
        HMac rtcpMac;

        SessionKeys(byte[] masterKey, byte[] masterSalt)
        {
            rtpCipher = createCipher(deriveKey(masterKey, masterSalt, LABEL_RTP_ENCRYPTION, 16));
            rtpSalt = deriveKey(masterKey, masterSalt, LABEL_RTP_SALT, 14);
            rtpMac = createMac(deriveKey(masterKey, masterSalt, LABEL_RTP_AUTHENTICATION, 20));
            rtcpCipher = createCipher(deriveKey(masterKey, masterSalt, LABEL_RTCP_ENCRYPTION, 16));
            rtcpSalt = deriveKey(masterKey, masterSalt, LABEL_RTCP_SALT, 14);
            rtcpMac = createMac(deriveKey(masterKey, masterSalt, LABEL_RTCP_AUTHENTICATION, 20));
        }
    }

    /**
     * The highest packet index accepted from one source and a bitmask of the 64 indexes up to
     * it, bit n standing for highest - n. For RTP the index is ROC * 65536 + SEQ.
     */
    private static class ReplayWindow
    {
        long highestIndex = -1;
        long window;

        /**
         * The 48-bit index of an RTP sequence number, guessing the rollover counter from the
         * highest index so far as RFC 3711 section 3.3.1 does.
         */
        long estimateIndex(int sequenceNumber)
        {
            if (highestIndex < 0)
            {
                return sequenceNumber;
            }
            long roc = highestIndex >>> 16;
            long highestSequenceNumber = highestIndex & 0xFFFF;
            long v;
            if (highestSequenceNumber < 32768)
            {
                v = (sequenceNumber - highestSequenceNumber > 32768) ? roc - 1 : roc;
            }
            else
            {
                v = (highestSequenceNumber - 32768 > sequenceNumber) ? roc + 1 : roc;
            }
            return v * 65536 + sequenceNumber;
        }

        boolean isReplayed(long index)
        {
            if (index < 0)
            {
                return true;
            }
            if (highestIndex < 0 || index > highestIndex)
            {
                return false;
            }
            long age = highestIndex - index;
            return age >= 64 || ((window >>> age) & 1) != 0;
        }

        void accept(long index)
        {
            if (highestIndex < 0)
            {
                highestIndex = index;
                window = 1;
            }
            else if (index > highestIndex)
            {
                long shift = index - highestIndex;
                window = (shift >= 64 ? 0 : window << shift) | 1;
                highestIndex = index;
            }
            else
            {
                window |= 1L << (highestIndex - index);
            }
        }
    }

    /**
     * @param protocol The stream's protocol. RTP streams use the RTP and RTCP methods, SCTP
     * streams the SCTP ones.
     * @param encryptionMode The protection; with Null the keys and salts may be null.
     * @param localKey The 16-byte master key of this side.
     * @param localSalt The 14-byte master salt of this side.
     * @param remoteKey The 16-byte master key of the peer.
     * @param remoteSalt The 14-byte master salt of the peer.
     */
    public Encryptor(StreamProtocol protocol, EncryptionMode encryptionMode, byte[] localKey, byte[] localSalt, byte[] remoteKey, byte[] remoteSalt)
    {
        _encryptionMode = encryptionMode;

        if (EncryptionMode.Default.equals(encryptionMode) || EncryptionMode.NullStrong.equals(encryptionMode))
        {
            _rtpTagLength = 10;
        }
        else if (EncryptionMode.Aes128Weak.equals(encryptionMode) || EncryptionMode.NullWeak.equals(encryptionMode))
        {
            _rtpTagLength = 4;
        }
        _encrypt = EncryptionMode.Default.equals(encryptionMode) || EncryptionMode.Aes128Weak.equals(encryptionMode);

        if (!EncryptionMode.Null.equals(encryptionMode))
        {
            _localKeys = new SessionKeys(localKey, localSalt);
            _remoteKeys = new SessionKeys(remoteKey, remoteSalt);
        }
    }

    public EncryptionMode getEncryptionMode()
    {
        return _encryptionMode;
    }

    /**
     * Serialises and protects an RTP packet: the payload is encrypted and the tag, over the
     * packet and the rollover counter, is appended.
     */
    public byte[] encryptRTP(RTPPacket packet) throws Exception
    {
        byte[] bytes = packet.getBytes();
        if (_localKeys == null)
        {
            return bytes;
        }

        synchronized (_sendLock)
        {
            int headerLength = getRTPHeaderLength(bytes, bytes.length);
            if (headerLength < 0)
            {
                throw new Exception("Cannot protect a malformed RTP packet.");
            }
            long ssrc = ByteUtils.nativeBytesToLongFromInt(bytes, 8);
            int sequenceNumber = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);

            ReplayWindow state = _sendRtpStates.get(ssrc);
            if (state == null)
            {
                state = new ReplayWindow();
                _sendRtpStates.put(ssrc, state);
            }
            long index = state.estimateIndex(sequenceNumber);
            state.accept(index);

            if (_encrypt)
            {
                transform(_localKeys.rtpCipher, _localKeys.rtpSalt, ssrc, index, bytes, headerLength, bytes.length - headerLength);
            }
            byte[] tag = computeTag(_localKeys.rtpMac, bytes, bytes.length, ByteUtils.longToIntNativeBytes(index >>> 16), _rtpTagLength);
            return concat(bytes, tag);
        }
    }

    /**
     * Checks and decrypts an RTP packet. Returns null for an RTCP packet (packet type 192 to 223
     * in the second byte, RFC 5761) or anything too short to be RTP, so the caller can try RTCP.
     * Throws for a packet that fails authentication or was already received.
     */
    public RTPPacket decryptRTP(byte[] data) throws Exception
    {
        if (data == null || data.length < RTPPacket.getHeaderLength() || isRTCP(data))
        {
            return null;
        }
        if (_remoteKeys == null)
        {
            return RTPPacket.parseBytes(data);
        }

        synchronized (_receiveLock)
        {
            int length = data.length - _rtpTagLength;
            int headerLength = getRTPHeaderLength(data, length);
            if (headerLength < 0)
            {
                throw new Exception("SRTP packet is malformed.");
            }
            long ssrc = ByteUtils.nativeBytesToLongFromInt(data, 8);
            int sequenceNumber = ByteUtils.nativeBytesToUnsignedShort(data, 2);

            ReplayWindow state = _receiveRtpStates.get(ssrc);
            if (state == null)
            {
                state = new ReplayWindow();
            }
            long index = state.estimateIndex(sequenceNumber);
            if (state.isReplayed(index))
            {
                throw new Exception("SRTP packet was replayed.");
            }

            byte[] tag = computeTag(_remoteKeys.rtpMac, data, length, ByteUtils.longToIntNativeBytes(index >>> 16), _rtpTagLength);
            if (!MessageDigest.isEqual(tag, ByteUtils.copyRange(data, length, _rtpTagLength)))
            {
                throw new Exception("SRTP packet failed authentication.");
            }

            byte[] plain = ByteUtils.copyRange(data, 0, length);
            if (_encrypt)
            {
                transform(_remoteKeys.rtpCipher, _remoteKeys.rtpSalt, ssrc, index, plain, headerLength, length - headerLength);
            }
            RTPPacket packet = RTPPacket.parseBytes(plain);
            if (packet == null)
            {
                throw new Exception("SRTP packet is malformed.");
            }

            state.accept(index);
            _receiveRtpStates.put(ssrc, state);
            return packet;
        }
    }

    /**
     * Serialises the packets as one compound packet and protects it as SRTCP.
     */
    public byte[] encryptRTCP(RTCPPacket[] packets) throws Exception
    {
        return protectControl(RTCPPacket.getBytes(packets));
    }

    /**
     * Checks and decrypts an SRTCP compound packet. Returns null for data that is not RTCP, and
     * an empty array when the checked packet holds no readable RTCP packet. Throws for a packet
     * that fails authentication or was already received.
     */
    public RTCPPacket[] decryptRTCP(byte[] data) throws Exception
    {
        if (data == null || data.length < 8 || ((data[0] & 0xFF) >> 6) != 2 || !isRTCP(data))
        {
            return null;
        }
        return RTCPPacket.parseBytes(unprotectControl(data));
    }

    /**
     * Serialises and protects an SCTP packet. Returns null when it cannot be serialised.
     */
    public byte[] encryptSCTP(SCTPPacket packet) throws Exception
    {
        byte[] bytes = packet.getBytes();
        if (bytes == null)
        {
            return null;
        }
        return protectControl(bytes);
    }

    /**
     * Checks and decrypts an SCTP packet. Returns null when the checked bytes are no SCTP packet.
     */
    public SCTPPacket decryptSCTP(byte[] data) throws Exception
    {
        if (data == null || data.length < 12)
        {
            return null;
        }
        return SCTPPacket.parseBytes(unprotectControl(data));
    }

    /**
     * The SRTCP transform: bytes 4 to 7 name the source, everything after byte 8 is encrypted,
     * and the E flag with the 31-bit index and then the tag are appended.
     */
    private byte[] protectControl(byte[] bytes) throws Exception
    {
        if (_localKeys == null)
        {
            return bytes;
        }

        synchronized (_sendLock)
        {
            long ssrc = ByteUtils.nativeBytesToLongFromInt(bytes, 4);
            Long lastIndex = _sendControlIndexes.get(ssrc);
            long index = (lastIndex == null ? 0 : (lastIndex + 1) & 0x7FFFFFFFL);
            _sendControlIndexes.put(ssrc, index);

            if (_encrypt)
            {
                transform(_localKeys.rtcpCipher, _localKeys.rtcpSalt, ssrc, index, bytes, 8, bytes.length - 8);
            }
            byte[] protectedBytes = concat(bytes, ByteUtils.longToIntNativeBytes((_encrypt ? 0x80000000L : 0) | index));
            return concat(protectedBytes, computeTag(_localKeys.rtcpMac, protectedBytes, protectedBytes.length, null, RTCP_TAG_LENGTH));
        }
    }

    private byte[] unprotectControl(byte[] data) throws Exception
    {
        if (_remoteKeys == null)
        {
            return data;
        }

        synchronized (_receiveLock)
        {
            if (data.length < 8 + 4 + RTCP_TAG_LENGTH)
            {
                throw new Exception("SRTCP packet is too short.");
            }
            int length = data.length - RTCP_TAG_LENGTH - 4;
            long trailer = ByteUtils.nativeBytesToLongFromInt(data, length);
            boolean encrypted = (trailer & 0x80000000L) != 0;
            long index = trailer & 0x7FFFFFFFL;
            long ssrc = ByteUtils.nativeBytesToLongFromInt(data, 4);

            ReplayWindow state = _receiveControlStates.get(ssrc);
            if (state == null)
            {
                state = new ReplayWindow();
            }
            if (state.isReplayed(index))
            {
                throw new Exception("SRTCP packet was replayed.");
            }

            byte[] tag = computeTag(_remoteKeys.rtcpMac, data, length + 4, null, RTCP_TAG_LENGTH);
            if (!MessageDigest.isEqual(tag, ByteUtils.copyRange(data, length + 4, RTCP_TAG_LENGTH)))
            {
                throw new Exception("SRTCP packet failed authentication.");
            }

            byte[] plain = ByteUtils.copyRange(data, 0, length);
            if (encrypted)
            {
                transform(_remoteKeys.rtcpCipher, _remoteKeys.rtcpSalt, ssrc, index, plain, 8, length - 8);
            }

            state.accept(index);
            _receiveControlStates.put(ssrc, state);
            return plain;
        }
    }

    /**
     * RTCP packet types 192 to 223 never occur as RTP payload types 64 to 95 with the marker set.
     */
    private static boolean isRTCP(byte[] data)
    {
        int packetType = data[1] & 0xFF;
        return packetType >= 192 && packetType <= 223;
    }

    /**
     * The length of the header, contributing sources and extension of an RTP packet in the first
     * length bytes, or -1 when they do not fit.
     */
    private static int getRTPHeaderLength(byte[] bytes, int length)
    {
        if (length < 12)
        {
            return -1;
        }
        int headerLength = 12 + (bytes[0] & 0x0F) * 4;
        if ((bytes[0] & 0x10) != 0)
        {
            if (headerLength + 4 > length)
            {
                return -1;
            }
            headerLength += 4 + ByteUtils.nativeBytesToUnsignedShort(bytes, headerLength + 2) * 4;
        }
        return (headerLength > length ? -1 : headerLength);
    }

    /**
     * HMAC-SHA1 over the first length bytes and the suffix, cut to tagLength bytes.
     */
    private static byte[] computeTag(HMac mac, byte[] bytes, int length, byte[] suffix, int tagLength)
    {
        byte[] digest = new byte[mac.getMacSize()];
        synchronized (mac)
        {
            mac.update(bytes, 0, length);
            if (suffix != null)
            {
                mac.update(suffix, 0, suffix.length);
            }
            mac.doFinal(digest, 0);
        }
        return ByteUtils.copyRange(digest, 0, tagLength);
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static BlockCipher createCipher(byte[] key)
    {
        BlockCipher cipher = AESEngine.newInstance();
        cipher.init(true, new KeyParameter(key));
        return cipher;
    }

    private static HMac createMac(byte[] key)
    {
        HMac mac = new HMac(new SHA1Digest());
        mac.init(new KeyParameter(key));
        return mac;
    }

    /**
     * The session key, salt or authentication key of a label (RFC 3711 section 4.3.1, key
     * derivation rate 0): the AES-CM keystream of the master key, started at the counter
     * (master salt XOR label * 2^48) * 2^16.
     */
    static byte[] deriveKey(byte[] masterKey, byte[] masterSalt, int label, int length)
    {
        byte[] iv = new byte[16];
        System.arraycopy(masterSalt, 0, iv, 0, 14);
        iv[7] ^= (byte)label;
        byte[] key = new byte[length];
        counterMode(createCipher(masterKey), iv, key, 0, length);
        return key;
    }

    /**
     * Encrypts or decrypts length bytes in place with AES-CM under a session key and salt.
     */
    static void transform(byte[] sessionKey, byte[] sessionSalt, long ssrc, long index, byte[] data, int offset, int length)
    {
        transform(createCipher(sessionKey), sessionSalt, ssrc, index, data, offset, length);
    }

    /**
     * AES-CM as SRTP uses it (RFC 3711 section 4.1.1): the counter starts at
     * (salt * 2^16) XOR (SSRC * 2^64) XOR (index * 2^16) and the keystream is XORed over the
     * data.
     */
    private static void transform(BlockCipher cipher, byte[] sessionSalt, long ssrc, long index, byte[] data, int offset, int length)
    {
        byte[] iv = new byte[16];
        System.arraycopy(sessionSalt, 0, iv, 0, 14);
        for (int i = 0; i < 4; i++)
        {
            iv[4 + i] ^= (byte)(ssrc >>> (8 * (3 - i)));
        }
        for (int i = 0; i < 6; i++)
        {
            iv[8 + i] ^= (byte)(index >>> (8 * (5 - i)));
        }
        counterMode(cipher, iv, data, offset, length);
    }

    /**
     * XORs the keystream of successive counter blocks, the first being iv, over the data.
     */
    private static void counterMode(BlockCipher cipher, byte[] iv, byte[] data, int offset, int length)
    {
        byte[] counter = iv.clone();
        byte[] keystream = new byte[16];
        synchronized (cipher)
        {
            for (int position = 0; position < length; position += 16)
            {
                cipher.processBlock(counter, 0, keystream, 0);
                int count = Math.min(16, length - position);
                for (int i = 0; i < count; i++)
                {
                    data[offset + position + i] ^= keystream[i];
                }
                for (int i = 15; i >= 0; i--)
                {
                    if (++counter[i] != 0)
                    {
                        break;
                    }
                }
            }
        }
    }
}
