package fm.icelink.webrtc;

/**
 * The RTP payload of one VP8 packet (RFC 7741): the payload descriptor and a piece of an encoded
 * frame. packetize splits a frame into packets with the one-byte descriptor (no extensions), the
 * S bit set on the first; parseBytes reads any descriptor, extensions included.
 */
public class Vp8Packet
{
	/** Largest payload (descriptor and data) that packetize puts in one packet. */
	private static final int MaxPacketSize = 1100;

	private static final int DescriptorX = 0x80;
	private static final int DescriptorS = 0x10;
	private static final int PartitionIndexMask = 0x07;
	private static final int ExtensionI = 0x80;
	private static final int ExtensionL = 0x40;
	private static final int ExtensionT = 0x20;
	private static final int ExtensionK = 0x10;
	private static final int PictureIdM = 0x80;

	private boolean _startOfPartition;
	private byte[] _descriptor;
	private byte[] _payload;

	private Vp8Packet(byte[] descriptor, byte[] payload)
	{
		_descriptor = descriptor;
		_payload = payload;
		_startOfPartition = (descriptor[0] & DescriptorS) != 0 && (descriptor[0] & PartitionIndexMask) == 0;
	}

	/**
	 * Whether this packet starts the frame's first VP8 partition (S bit set, partition index 0),
	 * i.e. is the first packet of a frame.
	 */
	public boolean getStartOfPartition()
	{
		return _startOfPartition;
	}

	/**
	 * The frame bytes this packet carries.
	 */
	public byte[] getPayload()
	{
		return _payload;
	}

	/**
	 * The RTP payload: descriptor followed by the frame bytes.
	 */
	public byte[] getBytes()
	{
		byte[] bytes = new byte[_descriptor.length + _payload.length];
		System.arraycopy(_descriptor, 0, bytes, 0, _descriptor.length);
		System.arraycopy(_payload, 0, bytes, _descriptor.length, _payload.length);
		return bytes;
	}

	/**
	 * Splits an encoded frame into packets of at most MaxPacketSize bytes, in order. An empty
	 * frame gives no packets.
	 */
	public static Vp8Packet[] packetize(byte[] frame)
	{
		int maxData = MaxPacketSize - 1;
		int count = (frame.length + maxData - 1) / maxData;
		Vp8Packet[] packets = new Vp8Packet[count];
		for (int i = 0; i < count; i++)
		{
			int offset = i * maxData;
			int length = Math.min(maxData, frame.length - offset);
			byte[] payload = new byte[length];
			System.arraycopy(frame, offset, payload, 0, length);
			// Partition index 0; S only on the first packet.
			byte[] descriptor = new byte[] { (byte)(i == 0 ? DescriptorS : 0) };
			packets[i] = new Vp8Packet(descriptor, payload);
		}
		return packets;
	}

	/**
	 * Reads an RTP payload, or returns null when it is too short for its descriptor.
	 */
	public static Vp8Packet parseBytes(byte[] bytes)
	{
		if (bytes == null || bytes.length < 1)
		{
			return null;
		}
		int length = 1;
		if ((bytes[0] & DescriptorX) != 0)
		{
			if (bytes.length < 2)
			{
				return null;
			}
			int extensions = bytes[1] & 0xFF;
			length = 2;
			if ((extensions & ExtensionI) != 0)
			{
				if (bytes.length < length + 1)
				{
					return null;
				}
				// A set M bit makes the picture ID 15 bits (two bytes).
				length += (bytes[length] & PictureIdM) != 0 ? 2 : 1;
			}
			if ((extensions & ExtensionL) != 0)
			{
				length++;
			}
			if ((extensions & (ExtensionT | ExtensionK)) != 0)
			{
				length++;
			}
		}
		if (bytes.length < length)
		{
			return null;
		}
		byte[] descriptor = new byte[length];
		System.arraycopy(bytes, 0, descriptor, 0, length);
		byte[] payload = new byte[bytes.length - length];
		System.arraycopy(bytes, length, payload, 0, payload.length);
		return new Vp8Packet(descriptor, payload);
	}
}
