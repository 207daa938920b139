package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;

/**
 * An RTP packet (RFC 3550): the 12-byte fixed header, contributing sources, an optional header
 * extension, the payload and optional padding.
 */
public class RTPPacket
{
    private boolean _marker;
    private byte _payloadType;
    // A negative sequence number marks the packet as not yet numbered. The sending stream then
    // assigns the next number of its own counter.
    private int _sequenceNumber = -1;
    private long _timestamp;
    private long _synchronizationSource;
    private long[] _contributingSources = new long[0];
    private int _headerExtensionProfile;
    private byte[] _headerExtension;
    private int _paddingLength;
    private byte[] _payload;

    public RTPPacket()
    {
        this(new byte[0]);
    }

    public RTPPacket(byte[] payload)
    {
        _payload = payload;
    }

    /**
     * The length of the fixed header, without contributing sources or extension.
     */
    public static int getHeaderLength()
    {
        return 12;
    }

    /**
     * Difference a - b of two 16-bit sequence numbers, folded across the wrap so that 0 follows
     * 65535 (delta 1) and a result always lies in -32768..32767.
     */
    public static int getSequenceNumberDelta(int a, int b)
    {
        int delta = (a - b) & 0xFFFF;
        if (delta >= 32768)
        {
            delta -= 65536;
        }
        return delta;
    }

    public static RTPPacket parseBytes(byte[] bytes)
    {
        return parseBytes(bytes, (bytes == null ? 0 : ArrayUtil.lengthOf(bytes)));
    }

    /**
     * Parses the first length bytes. Returns null when they do not hold a version 2 RTP packet
     * whose contributing sources, extension and padding fit.
     */
    public static RTPPacket parseBytes(byte[] bytes, int length)
    {
        if (bytes == null || length < getHeaderLength() || length > ArrayUtil.lengthOf(bytes))
        {
            return null;
        }

        int firstByte = bytes[0] & 0xFF;
        if ((firstByte >> 6) != 2)
        {
            return null;
        }
        boolean padding = (firstByte & 0x20) != 0;
        boolean extension = (firstByte & 0x10) != 0;
        int csrcCount = firstByte & 0x0F;

        RTPPacket packet = new RTPPacket();
        packet.setMarker((bytes[1] & 0x80) != 0);
        packet.setPayloadType((byte)(bytes[1] & 0x7F));
        packet.setSequenceNumber(ByteUtils.nativeBytesToUnsignedShort(bytes, 2));
        packet.setTimestamp(ByteUtils.nativeBytesToLongFromInt(bytes, 4));
        packet.setSynchronizationSource(ByteUtils.nativeBytesToLongFromInt(bytes, 8));

        int index = getHeaderLength();
        if (index + csrcCount * 4 > length)
        {
            return null;
        }
        long[] contributingSources = new long[csrcCount];
        for (int i = 0; i < csrcCount; i++)
        {
            contributingSources[i] = ByteUtils.nativeBytesToLongFromInt(bytes, index);
            index += 4;
        }
        packet.setContributingSources(contributingSources);

        if (extension)
        {
            if (index + 4 > length)
            {
                return null;
            }
            packet.setHeaderExtensionProfile(ByteUtils.nativeBytesToUnsignedShort(bytes, index));
            // The extension length counts 32-bit words after its own 4-byte header.
            int extensionLength = ByteUtils.nativeBytesToUnsignedShort(bytes, index + 2) * 4;
            index += 4;
            if (index + extensionLength > length)
            {
                return null;
            }
            packet.setHeaderExtension(ByteUtils.copyRange(bytes, index, extensionLength));
            index += extensionLength;
        }

        int paddingLength = 0;
        if (padding)
        {
            // The last byte counts the padding bytes, itself included.
            paddingLength = bytes[length - 1] & 0xFF;
            if (paddingLength == 0 || index + paddingLength > length)
            {
                return null;
            }
        }
        packet.setPaddingLength(paddingLength);
        packet.setPayload(ByteUtils.copyRange(bytes, index, length - index - paddingLength));

        return packet;
    }

    /**
     * Serialises the packet. An unnumbered packet (negative sequence number) is written with the
     * low 16 bits of that number.
     */
    public byte[] getBytes()
    {
        long[] contributingSources = (_contributingSources == null ? new long[0] : _contributingSources);
        int csrcCount = ArrayUtil.lengthOf(contributingSources);
        boolean extension = (_headerExtension != null);

        ByteCollection bytes = new ByteCollection();
        bytes.add((byte)(0x80 | (_paddingLength > 0 ? 0x20 : 0) | (extension ? 0x10 : 0) | (csrcCount & 0x0F)));
        bytes.add((byte)((_marker ? 0x80 : 0) | (_payloadType & 0x7F)));
        bytes.addRange(ByteUtils.intToShortNativeBytes(_sequenceNumber));
        bytes.addRange(ByteUtils.longToIntNativeBytes(_timestamp));
        bytes.addRange(ByteUtils.longToIntNativeBytes(_synchronizationSource));
        for (int i = 0; i < csrcCount && i < 15; i++)
        {
            bytes.addRange(ByteUtils.longToIntNativeBytes(contributingSources[i]));
        }
        if (extension)
        {
            // Extension data is padded with zeros to whole 32-bit words.
            int words = (ArrayUtil.lengthOf(_headerExtension) + 3) / 4;
            bytes.addRange(ByteUtils.intToShortNativeBytes(_headerExtensionProfile));
            bytes.addRange(ByteUtils.intToShortNativeBytes(words));
            bytes.addRange(_headerExtension);
            for (int i = ArrayUtil.lengthOf(_headerExtension); i < words * 4; i++)
            {
                bytes.add((byte)0);
            }
        }
        if (_payload != null)
        {
            bytes.addRange(_payload);
        }
        for (int i = 1; i < _paddingLength; i++)
        {
            bytes.add((byte)0);
        }
        if (_paddingLength > 0)
        {
            bytes.add((byte)_paddingLength);
        }

        return bytes.toArray();
    }

    public long[] getContributingSources()
    {
        return _contributingSources;
    }

    public void setContributingSources(long[] value)
    {
        _contributingSources = value;
    }

    /**
     * The extension data without its 4-byte header, or null when the packet has no extension.
     */
    public byte[] getHeaderExtension()
    {
        return _headerExtension;
    }

    public void setHeaderExtension(byte[] value)
    {
        _headerExtension = value;
    }

    public int getHeaderExtensionProfile()
    {
        return _headerExtensionProfile;
    }

    public void setHeaderExtensionProfile(int value)
    {
        _headerExtensionProfile = value;
    }

    public boolean getMarker()
    {
        return _marker;
    }

    public void setMarker(boolean value)
    {
        _marker = value;
    }

    /**
     * The number of padding bytes after the payload, including the final count byte; 0 for none.
     */
    public void setPaddingLength(int value)
    {
        _paddingLength = value;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = value;
    }

    public byte getPayloadType()
    {
        return _payloadType;
    }

    public void setPayloadType(byte value)
    {
        _payloadType = value;
    }

    public int getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public void setSequenceNumber(int value)
    {
        _sequenceNumber = value;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }

    public long getTimestamp()
    {
        return _timestamp;
    }

    public void setTimestamp(long value)
    {
        _timestamp = value;
    }
}
