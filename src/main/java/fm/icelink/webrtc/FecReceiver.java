package fm.icelink.webrtc;

import fm.SingleAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Receiver side of RED (RFC 2198) and ULPFEC (RFC 5109). addReceivedRedPacket unwraps a RED
 * packet: a media block becomes a media packet again, an FEC block is kept. processReceivedFec
 * hands the unwrapped media packets to the callback, then every packet that a kept FEC packet can
 * rebuild (all but one of its protected packets received). Only a RED packet's primary (last)
 * block is used; redundant blocks carry no sequence number of their own.
 */
public class FecReceiver
{
	/** How many recent media packets and FEC packets are kept for recovery. */
	private static final int MaxKeptPackets = 256;

	private final SingleAction<FecRawPacket> _callback;
	private final FecContext _context = new FecContext();
	private final ArrayList<byte[]> _pending = new ArrayList<byte[]>();
	private final LinkedHashMap<Integer, byte[]> _received = new LinkedHashMap<Integer, byte[]>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, byte[]> eldest)
		{
			return size() > MaxKeptPackets;
		}
	};
	private final LinkedHashMap<Integer, FecPacket> _fecPackets = new LinkedHashMap<Integer, FecPacket>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, FecPacket> eldest)
		{
			return size() > MaxKeptPackets;
		}
	};

	private static class FecPacket
	{
		byte[] payload;
		long ssrc;
		int[] protectedNumbers;
	}

	public FecReceiver(SingleAction<FecRawPacket> callback)
	{
		_callback = callback;
	}

	/**
	 * Unwraps a received RED packet (length bytes of packet). headerLength is the fixed RTP
	 * header length; CSRCs and a header extension after it are taken into account. Returns false
	 * when the packet is malformed.
	 */
	public boolean addReceivedRedPacket(int headerLength, int sequenceNumber, byte[] packet, int length, int fecPayloadType)
	{
		if (length < headerLength || length > packet.length || (packet[0] & 0xC0) != 0x80)
		{
			return false;
		}
		int fullHeaderLength = headerLength + 4 * (packet[0] & 0x0F);
		if ((packet[0] & 0x10) != 0)
		{
			if (length < fullHeaderLength + 4)
			{
				return false;
			}
			fullHeaderLength += 4 + 4 * (int)FecContext.readUnsigned(packet, fullHeaderLength + 2, 2);
		}
		int end = length;
		if ((packet[0] & 0x20) != 0 && length > fullHeaderLength)
		{
			// Padding: the last byte counts the padding bytes.
			end -= packet[length - 1] & 0xFF;
		}

		// Skip the headers of the redundant blocks (F bit set), adding up their lengths.
		int position = fullHeaderLength;
		int redundantLength = 0;
		while (position < end && (packet[position] & 0x80) != 0)
		{
			if (position + 4 > end)
			{
				return false;
			}
			redundantLength += (int)(FecContext.readUnsigned(packet, position + 2, 2) & 0x3FF);
			position += 4;
		}
		if (position >= end)
		{
			return false;
		}
		int blockPayloadType = packet[position] & 0x7F;
		int dataStart = position + 1 + redundantLength;
		if (dataStart > end)
		{
			return false;
		}
		int dataLength = end - dataStart;

		if (blockPayloadType == fecPayloadType)
		{
			byte[] payload = new byte[dataLength];
			System.arraycopy(packet, dataStart, payload, 0, dataLength);
			FecPacket fec = new FecPacket();
			fec.payload = payload;
			fec.ssrc = FecContext.readUnsigned(packet, 8, 4);
			fec.protectedNumbers = _context.getProtectedSequenceNumbers(payload);
			if (fec.protectedNumbers == null)
			{
				return false;
			}
			_fecPackets.put(sequenceNumber & 0xFFFF, fec);
		}
		else
		{
			// The media packet: the fixed header with the block's payload type, then the block.
			byte[] media = new byte[FecContext.RtpHeaderLength + dataLength];
			System.arraycopy(packet, 0, media, 0, FecContext.RtpHeaderLength);
			media[0] = (byte)(media[0] & 0xC0);
			media[1] = (byte)((packet[1] & 0x80) | blockPayloadType);
			System.arraycopy(packet, dataStart, media, FecContext.RtpHeaderLength, dataLength);
			_pending.add(media);
		}
		return true;
	}

	/**
	 * Hands out the media packets unwrapped since the last call, then those that FEC recovers.
	 * Returns false when the callback fails.
	 */
	public boolean processReceivedFec()
	{
		try
		{
			for (byte[] media : _pending)
			{
				int number = FecContext.sequenceNumber(media);
				if (!_received.containsKey(number))
				{
					_received.put(number, media);
					_callback.invoke(new FecRawPacket(media, media.length));
				}
			}
			_pending.clear();

			boolean recovered = true;
			while (recovered)
			{
				recovered = false;
				Iterator<FecPacket> iterator = _fecPackets.values().iterator();
				while (iterator.hasNext())
				{
					FecPacket fec = iterator.next();
					int missing = -1;
					int missingCount = 0;
					for (int number : fec.protectedNumbers)
					{
						if (!_received.containsKey(number))
						{
							missing = number;
							missingCount++;
						}
					}
					if (missingCount == 0)
					{
						iterator.remove();
					}
					else if (missingCount == 1)
					{
						byte[] media = _context.recover(fec.payload, fec.ssrc, missing, _received);
						iterator.remove();
						if (media != null)
						{
							_received.put(missing, media);
							_callback.invoke(new FecRawPacket(media, media.length));
							recovered = true;
							break;
						}
					}
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
