package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Sender side of RED (RFC 2198) and ULPFEC (RFC 5109). buildRedPacket wraps a media packet in a
 * RED packet. addRtpPacketAndGenerateFec collects the media packets of a group, which ends after
 * maxFecFrames frames (a set RTP marker ends a frame) or at 48 packets; the group's FEC packets
 * are then queued, one for every four media packets (rounded up), until taken by getFecPacket.
 */
public class FecProducer
{
	private static final int MediaPacketsPerFecPacket = 4;

	private final FecContext _context;
	private FecProtectionParameters _parameters;
	private FecProtectionParameters _nextParameters;
	private final ArrayList<byte[]> _mediaPackets = new ArrayList<byte[]>();
	private int _frames;
	private final LinkedList<byte[]> _fecPayloads = new LinkedList<byte[]>();
	private long _ssrc;
	private long _timestamp;

	public FecProducer(FecContext context)
	{
		_context = context;
		_nextParameters = new FecProtectionParameters();
	}

	/**
	 * Sets the parameters for the next group; a group already started keeps its own.
	 * numberFirstPartition (packets of the first VP8 partition) is accepted, but every packet gets
	 * the same protection.
	 */
	public void setFecParameters(FecProtectionParameters parameters, int numberFirstPartition)
	{
		_nextParameters = parameters;
	}

	/**
	 * Wraps an RTP packet (header of headerLength bytes, then payloadLength bytes) in a RED packet
	 * with one block: the same header with the RED payload type, a one-byte block header naming
	 * the media payload type, then the payload.
	 */
	public FecRedPacket buildRedPacket(byte[] packet, int payloadLength, int headerLength, int redPayloadType)
	{
		byte[] red = new byte[headerLength + 1 + payloadLength];
		System.arraycopy(packet, 0, red, 0, headerLength);
		red[1] = (byte)((packet[1] & 0x80) | (redPayloadType & 0x7F));
		red[headerLength] = (byte)(packet[1] & 0x7F);
		System.arraycopy(packet, headerLength, red, headerLength + 1, payloadLength);
		return new FecRedPacket(red, red.length);
	}

	/**
	 * Adds a sent media packet to the current group, and generates the group's FEC packets when
	 * it is complete. Returns false when the packet cannot be protected.
	 */
	public boolean addRtpPacketAndGenerateFec(byte[] packet, int payloadLength, int headerLength)
	{
		int length = headerLength + payloadLength;
		if (length < FecContext.RtpHeaderLength || length > packet.length)
		{
			return false;
		}
		byte[] copy = new byte[length];
		System.arraycopy(packet, 0, copy, 0, length);

		if (!_mediaPackets.isEmpty() && FecContext.offset(FecContext.sequenceNumber(_mediaPackets.get(0)),
				FecContext.sequenceNumber(copy)) >= FecContext.MaxMediaPackets)
		{
			// A mask cannot reach this far: close the group first.
			generateFec();
		}
		if (_mediaPackets.isEmpty())
		{
			_parameters = _nextParameters;
			_frames = 0;
		}

		_mediaPackets.add(copy);
		_ssrc = FecContext.readUnsigned(copy, 8, 4);
		_timestamp = FecContext.readUnsigned(copy, 4, 4);
		if ((copy[1] & 0x80) != 0)
		{
			_frames++;
		}
		if (_frames >= _parameters.getMaxFecFrames() || _mediaPackets.size() >= FecContext.MaxMediaPackets)
		{
			generateFec();
		}
		return true;
	}

	private void generateFec()
	{
		int fecCount = (_mediaPackets.size() + MediaPacketsPerFecPacket - 1) / MediaPacketsPerFecPacket;
		for (byte[] payload : _context.encode(_mediaPackets, fecCount, _parameters.getFecMaskType()))
		{
			_fecPayloads.add(payload);
		}
		_mediaPackets.clear();
		_frames = 0;
	}

	public boolean getFecAvailable()
	{
		return !_fecPayloads.isEmpty();
	}

	/**
	 * Takes the next FEC packet, as a RED packet with the given sequence number and the SSRC and
	 * timestamp of the last media packet added.
	 */
	public FecRedPacket getFecPacket(int redPayloadType, int fecPayloadType, int sequenceNumber, int headerLength)
	{
		byte[] payload = _fecPayloads.removeFirst();
		byte[] red = new byte[headerLength + 1 + payload.length];
		red[0] = (byte)0x80;
		red[1] = (byte)(redPayloadType & 0x7F);
		FecContext.writeUnsigned(red, 2, 2, sequenceNumber);
		FecContext.writeUnsigned(red, 4, 4, _timestamp);
		FecContext.writeUnsigned(red, 8, 4, _ssrc);
		red[headerLength] = (byte)(fecPayloadType & 0x7F);
		System.arraycopy(payload, 0, red, headerLength + 1, payload.length);
		return new FecRedPacket(red, red.length);
	}
}
