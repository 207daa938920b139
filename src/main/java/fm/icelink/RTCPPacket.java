package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.PictureLossIndicationPacket;
import app.core.ReceiverReport;

/**
 * An RTCP packet (RFC 3550 section 6): a 4-byte header and a payload. The first byte holds the
 * version, the padding bit and a 5-bit field that is the count (reports, chunks, sources) or, for
 * feedback packets, the message type. getFirstByte holds only that 5-bit field. Subclasses read
 * their fields from the payload in deserialize and write them back in serialize.
 */
public abstract class RTCPPacket
{
    private byte _firstByte;
    private byte[] _payload = new byte[0];

    protected abstract void deserialize() throws Exception;

    protected abstract void serialize() throws Exception;

    public byte getFirstByte()
    {
        return _firstByte;
    }

    public void setFirstByte(byte value)
    {
        _firstByte = value;
    }

    public byte[] getPayload()
    {
        return _payload;
    }

    public void setPayload(byte[] value)
    {
        _payload = value;
    }

    /**
     * The packet type written in the second header byte.
     */
    private static int getPacketType(RTCPPacket packet)
    {
        if (packet instanceof RTCPSrPacket)
        {
            return 200;
        }
        else if (packet instanceof RTCPReportPacket)
        {
            return 201;
        }
        else if (packet instanceof RTCPSdesPacket)
        {
            return 202;
        }
        else if (packet instanceof RTCPByePacket)
        {
            return 203;
        }
        else if (packet instanceof RTCPAppPacket)
        {
            return 204;
        }
        else if (packet instanceof RTCPGenericNackPacket)
        {
            return 205;
        }
        else
        {
            return 206;
        }
    }

    /**
     * A packet of the given type and 5-bit field, or null for a type this library does not read.
     */
    private static RTCPPacket create(int packetType, int firstByte)
    {
        switch (packetType)
        {
            case 200:
                return new RTCPSrPacket();
            case 201:
                return new ReceiverReport();
            case 202:
                return new RTCPSdesPacket();
            case 203:
                return new RTCPByePacket();
            case 204:
                return new RTCPAppPacket();
            case 205:
                return (firstByte == 1 ? new RTCPGenericNackPacket() : null);
            case 206:
                if (firstByte == 1)
                {
                    return new PictureLossIndicationPacket();
                }
                else if (firstByte == 2)
                {
                    return new RTCPSliPacket();
                }
                else if (firstByte == 3)
                {
                    return new RTCPRpsiPacket();
                }
                else if (firstByte == 15)
                {
                    return new RTCPAfbPacket();
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Serialises the packet. A payload that is not a whole number of 32-bit words is padded, with
     * the padding bit set and the pad count in the last byte.
     */
    public byte[] getBytes() throws Exception
    {
        serialize();

        byte[] payload = (getPayload() == null ? new byte[0] : getPayload());
        int paddingLength = (4 - ArrayUtil.lengthOf(payload) % 4) % 4;
        // The length field counts 32-bit words minus one, so a bare 4-byte header gives 0.
        int length = (4 + ArrayUtil.lengthOf(payload) + paddingLength) / 4 - 1;

        ByteCollection bytes = new ByteCollection();
        bytes.add((byte)(0x80 | (paddingLength > 0 ? 0x20 : 0) | (getFirstByte() & 0x1F)));
        bytes.add((byte)getPacketType(this));
        bytes.addRange(ByteUtils.intToShortNativeBytes(length));
        bytes.addRange(payload);
        for (int i = 1; i < paddingLength; i++)
        {
            bytes.add((byte)0);
        }
        if (paddingLength > 0)
        {
            bytes.add((byte)paddingLength);
        }

        return bytes.toArray();
    }

    /**
     * Serialises packets back to back as one compound packet.
     */
    public static byte[] getBytes(RTCPPacket[] packets) throws Exception
    {
        ByteCollection bytes = new ByteCollection();
        for (RTCPPacket packet : packets)
        {
            bytes.addRange(packet.getBytes());
        }
        return bytes.toArray();
    }

    /**
     * Parses a compound packet. Packets of types this library does not read are skipped. Parsing
     * stops at the first packet that is not version 2, overruns the data or fails to read, and the
     * packets before it are returned; the result is empty, never null, when none could be read.
     */
    public static RTCPPacket[] parseBytes(byte[] bytes)
    {
        ArrayList<RTCPPacket> packets = new ArrayList<RTCPPacket>();
        if (bytes == null)
        {
            return new RTCPPacket[0];
        }
        int offset = 0;

        while (offset + 4 <= ArrayUtil.lengthOf(bytes))
        {
            int firstByte = bytes[offset] & 0xFF;
            if ((firstByte >> 6) != 2)
            {
                break;
            }

            int length = (ByteUtils.nativeBytesToUnsignedShort(bytes, offset + 2) + 1) * 4;
            if (offset + length > ArrayUtil.lengthOf(bytes))
            {
                break;
            }

            int payloadLength = length - 4;
            if ((firstByte & 0x20) != 0)
            {
                payloadLength -= bytes[offset + length - 1] & 0xFF;
                if (payloadLength < 0)
                {
                    break;
                }
            }

            RTCPPacket packet = create(bytes[offset + 1] & 0xFF, firstByte & 0x1F);
            if (packet != null)
            {
                packet.setFirstByte((byte)(firstByte & 0x1F));
                packet.setPayload(ByteUtils.copyRange(bytes, offset + 4, payloadLength));
                try
                {
                    packet.deserialize();
                }
                catch (Exception ex)
                {
                    break;
                }
                packets.add(packet);
            }

            offset += length;
        }

        return packets.toArray(new RTCPPacket[0]);
    }
}
