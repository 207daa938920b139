package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.Map;

/**
 * The XOR parity of ULPFEC (RFC 5109) over RTP packets given as bytes: builds FEC payloads (FEC
 * header, one level-0 ULP header and the parity of the protected packets) and recovers a lost
 * packet from an FEC payload and the other packets it protects. Only the fixed 12-byte RTP header
 * is treated as header; CSRCs and extensions are protected as payload.
 */
public class FecContext
{
	static final int RtpHeaderLength = 12;
	static final int FecHeaderLength = 10;
	/** Media packets one FEC packet can protect (the long, 48-bit mask). */
	static final int MaxMediaPackets = 48;

	private static final int ShortMaskBytes = 2;
	private static final int LongMaskBytes = 6;

	/**
	 * Builds fecCount FEC payloads over the media packets (complete RTP packets, in sending
	 * order). With Random masks media packet i goes to FEC packet i mod fecCount.
	 */
	public byte[][] encode(ArrayList<byte[]> mediaPackets, int fecCount, FecMaskType maskType)
	{
		int mediaCount = mediaPackets.size();
		fecCount = Math.max(1, Math.min(fecCount, mediaCount));
		byte[][] fecPayloads = new byte[fecCount][];
		for (int f = 0; f < fecCount; f++)
		{
			ArrayList<byte[]> protectedPackets = new ArrayList<byte[]>();
			for (int i = 0; i < mediaCount; i++)
			{
				if (protects(maskType, i, f, fecCount))
				{
					protectedPackets.add(mediaPackets.get(i));
				}
			}
			fecPayloads[f] = encodeOne(protectedPackets);
		}
		return fecPayloads;
	}

	private static boolean protects(FecMaskType maskType, int mediaIndex, int fecIndex, int fecCount)
	{
		// Random is the only mask type: interleaved.
		return mediaIndex % fecCount == fecIndex;
	}

	private byte[] encodeOne(ArrayList<byte[]> packets)
	{
		int base = sequenceNumber(packets.get(0));
		int span = 0;
		int protectionLength = 0;
		for (byte[] packet : packets)
		{
			span = Math.max(span, offset(base, sequenceNumber(packet)) + 1);
			protectionLength = Math.max(protectionLength, packet.length - RtpHeaderLength);
		}
		boolean longMask = span > ShortMaskBytes * 8;
		int maskBytes = longMask ? LongMaskBytes : ShortMaskBytes;

		byte[] fec = new byte[FecHeaderLength + 2 + maskBytes + protectionLength];
		int first = 0;
		int second = 0;
		long timestamp = 0;
		int length = 0;
		for (byte[] packet : packets)
		{
			first ^= packet[0];
			second ^= packet[1];
			timestamp ^= readUnsigned(packet, 4, 4);
			length ^= packet.length - RtpHeaderLength;
			for (int i = RtpHeaderLength; i < packet.length; i++)
			{
				fec[FecHeaderLength + 2 + maskBytes + i - RtpHeaderLength] ^= packet[i];
			}
			int bit = offset(base, sequenceNumber(packet));
			fec[FecHeaderLength + 2 + bit / 8] |= (byte)(0x80 >> (bit % 8));
		}
		// E = 0, L, then the P, X and CC recovery bits.
		fec[0] = (byte)((longMask ? 0x40 : 0) | (first & 0x3F));
		// M and PT recovery.
		fec[1] = (byte)second;
		writeUnsigned(fec, 2, 2, base);
		writeUnsigned(fec, 4, 4, timestamp);
		writeUnsigned(fec, 8, 2, length);
		writeUnsigned(fec, FecHeaderLength, 2, protectionLength);
		return fec;
	}

	/**
	 * The sequence numbers an FEC payload protects, or null when the payload is malformed.
	 */
	public int[] getProtectedSequenceNumbers(byte[] fec)
	{
		if (fec.length < FecHeaderLength + 2 + ShortMaskBytes || (fec[0] & 0x80) != 0)
		{
			return null;
		}
		int maskBytes = (fec[0] & 0x40) != 0 ? LongMaskBytes : ShortMaskBytes;
		if (fec.length < FecHeaderLength + 2 + maskBytes)
		{
			return null;
		}
		int base = (int)readUnsigned(fec, 2, 2);
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int bit = 0; bit < maskBytes * 8; bit++)
		{
			if ((fec[FecHeaderLength + 2 + bit / 8] & (0x80 >> (bit % 8))) != 0)
			{
				numbers.add((base + bit) & 0xFFFF);
			}
		}
		int[] result = new int[numbers.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = numbers.get(i);
		}
		return result;
	}

	/**
	 * Rebuilds the packet with sequence number missing from the FEC payload and every other packet
	 * it protects (received, keyed by sequence number). ssrc is that of the media stream. Returns
	 * null when the payload is malformed or another protected packet is also missing.
	 */
	public byte[] recover(byte[] fec, long ssrc, int missing, Map<Integer, byte[]> received)
	{
		int[] numbers = getProtectedSequenceNumbers(fec);
		if (numbers == null)
		{
			return null;
		}
		int maskBytes = (fec[0] & 0x40) != 0 ? LongMaskBytes : ShortMaskBytes;
		int payloadStart = FecHeaderLength + 2 + maskBytes;
		int protectionLength = (int)readUnsigned(fec, FecHeaderLength, 2);
		if (fec.length < payloadStart + protectionLength)
		{
			return null;
		}

		int first = fec[0];
		int second = fec[1];
		long timestamp = readUnsigned(fec, 4, 4);
		int length = (int)readUnsigned(fec, 8, 2);
		byte[] payload = new byte[protectionLength];
		System.arraycopy(fec, payloadStart, payload, 0, protectionLength);
		for (int number : numbers)
		{
			if (number == missing)
			{
				continue;
			}
			byte[] packet = received.get(number);
			if (packet == null || packet.length - RtpHeaderLength > protectionLength)
			{
				return null;
			}
			first ^= packet[0];
			second ^= packet[1];
			timestamp ^= readUnsigned(packet, 4, 4);
			length ^= packet.length - RtpHeaderLength;
			for (int i = RtpHeaderLength; i < packet.length; i++)
			{
				payload[i - RtpHeaderLength] ^= packet[i];
			}
		}
		if (length > protectionLength)
		{
			return null;
		}

		byte[] packet = new byte[RtpHeaderLength + length];
		// Version 2, then the recovered P, X and CC bits.
		packet[0] = (byte)(0x80 | (first & 0x3F));
		packet[1] = (byte)second;
		writeUnsigned(packet, 2, 2, missing);
		writeUnsigned(packet, 4, 4, timestamp);
		writeUnsigned(packet, 8, 4, ssrc);
		System.arraycopy(payload, 0, packet, RtpHeaderLength, length);
		return packet;
	}

	static int sequenceNumber(byte[] packet)
	{
		return (int)readUnsigned(packet, 2, 2);
	}

	/**
	 * How far sequence number follows base, across the 16-bit wrap.
	 */
	static int offset(int base, int sequenceNumber)
	{
		return (sequenceNumber - base) & 0xFFFF;
	}

	static long readUnsigned(byte[] data, int offset, int count)
	{
		long value = 0;
		for (int i = 0; i < count; i++)
		{
			value = (value << 8) | (data[offset + i] & 0xFF);
		}
		return value;
	}

	static void writeUnsigned(byte[] data, int offset, int count, long value)
	{
		for (int i = count - 1; i >= 0; i--)
		{
			data[offset + i] = (byte)value;
			value >>= 8;
		}
	}
}
