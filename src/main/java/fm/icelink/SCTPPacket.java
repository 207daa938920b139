package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;
import app.core.SctpCookieChunk;

/**
 * An SCTP packet: the common header, then the chunks, each padded to a multiple of 4 bytes.
 * The checksum at bytes 8 to 11 is the CRC32c of the whole packet taken with those 4 bytes
 * zeroed, stored least significant byte first.
 */
class SCTPPacket
{
	private static final int[] _crc32cTable = createCRC32cTable();

	private SCTPCommonHeader _header;
	private SCTPChunk[] _chunks;

	/**
	 * The bytes the packet was parsed from; null for a packet built here.
	 */
	private byte[] _receivedBytes;

	public SCTPCommonHeader getHeader()
	{
		return _header;
	}

	public SCTPChunk[] getChunks()
	{
		return _chunks;
	}

	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPPacket packet)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(packet.getHeader().getBytes());

		for (int i = 0; i < ArrayUtil.lengthOf(packet.getChunks()); i++)
		{
			byteCollection.addRange(packet.getChunks()[i].getBytes());

			ProtocolUtil.padToWord(byteCollection);
		}

		byte[] bytes = byteCollection.toArray();

		writeChecksum(bytes, calculateCRC32c(bytes));

		return bytes;
	}

	/**
	 * Parses the header and every chunk. Each chunk goes to its own parser from its type byte to
	 * the end of its length; a chunk of a type with no parser, or that its parser refuses, is
	 * skipped. A packet shorter than its header, or a chunk length that runs past the end, yields
	 * null. The checksum is not checked here: see verifyCRC32cChecksum.
	 */
	public static SCTPPacket parseBytes(byte[] bytes)
	{
		try
		{
			if (bytes == null || ArrayUtil.lengthOf(bytes) < 12)
			{
				return null;
			}

			SCTPCommonHeader header = SCTPCommonHeader.parseBytes(bytes);

			ArrayList<SCTPChunk> chunks = new ArrayList<SCTPChunk>();

			int index = 12;

			while (index + 4 <= ArrayUtil.lengthOf(bytes))
			{
				int type = ByteUtils.unsignedValue(bytes[index]);
				int length = ByteUtils.nativeBytesToUnsignedShort(bytes, index + 2);

				if (length < 4 || index + length > ArrayUtil.lengthOf(bytes))
				{
					return null;
				}

				SCTPChunk chunk = parseChunk(type, ByteUtils.copyRange(bytes, index, length));

				if (chunk != null)
				{
					chunks.add(chunk);
				}

				// Skip the padding that follows the chunk.
				index += (length + 3) / 4 * 4;
			}

			SCTPPacket packet = new SCTPPacket(header, chunks.toArray(new SCTPChunk[0]));
			packet._receivedBytes = bytes;

			return packet;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private static SCTPChunk parseChunk(int type, byte[] chunkBytes)
	{
		if (type == 0)
		{
			return SCTPDataChunk.parseBytes(chunkBytes);
		}
		else if (type == 1)
		{
			return SCTPInitChunk.parseBytes(chunkBytes);
		}
		else if (type == 2)
		{
			return SCTPInitAckChunk.parseBytes(chunkBytes);
		}
		else if (type == 3)
		{
			return SCTPSackChunk.parseBytes(chunkBytes);
		}
		else if (type == 4)
		{
			return SCTPHeartbeatChunk.parseBytes(chunkBytes);
		}
		else if (type == 5)
		{
			return SCTPHeartbeatAckChunk.parseBytes(chunkBytes);
		}
		else if (type == 7)
		{
			return SCTPShutdownChunk.parseBytes(chunkBytes);
		}
		else if (type == 9)
		{
			return SCTPErrorChunk.parseBytes(chunkBytes);
		}
		else if (type == 10)
		{
			return SCTPCookieEchoChunk.parseBytes(chunkBytes);
		}
		else if (type == 11)
		{
			// COOKIE ACK
			return SctpCookieChunk.parse(chunkBytes);
		}
		else if (type == 14)
		{
			return SCTPShutdownCompleteChunk.parseBytes(chunkBytes);
		}
		else if (type == 132)
		{
			return SCTPPadChunk.parseBytes(chunkBytes);
		}
		else
		{
			return null;
		}
	}

	/**
	 * True when the checksum the packet arrived with matches the CRC32c of its bytes. A packet
	 * built here is checked against its own encoding.
	 */
	public static boolean verifyCRC32cChecksum(SCTPPacket packet)
	{
		byte[] bytes = packet._receivedBytes;
		if (bytes == null)
		{
			bytes = packet.getBytes();
		}

		long receivedChecksum = ByteUtils.unsignedValue(bytes[8])
			| ((long)ByteUtils.unsignedValue(bytes[9]) << 8)
			| ((long)ByteUtils.unsignedValue(bytes[10]) << 16)
			| ((long)ByteUtils.unsignedValue(bytes[11]) << 24);

		return receivedChecksum == calculateCRC32c(bytes);
	}

	/**
	 * CRC32c (Castagnoli, reflected polynomial 0x82F63B78) of the bytes, with bytes 8 to 11 read
	 * as zero.
	 */
	private static long calculateCRC32c(byte[] bytes)
	{
		int crc = 0xFFFFFFFF;

		for (int i = 0; i < ArrayUtil.lengthOf(bytes); i++)
		{
			int b = (i >= 8 && i < 12) ? 0 : bytes[i];
			crc = _crc32cTable[(crc ^ b) & 0xFF] ^ (crc >>> 8);
		}

		return (~crc) & 0xFFFFFFFFL;
	}

	private static int[] createCRC32cTable()
	{
		int[] table = new int[256];

		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				c = ((c & 1) != 0) ? (0x82F63B78 ^ (c >>> 1)) : (c >>> 1);
			}
			table[n] = c;
		}

		return table;
	}

	private static void writeChecksum(byte[] bytes, long checksum)
	{
		bytes[8] = (byte)checksum;
		bytes[9] = (byte)(checksum >>> 8);
		bytes[10] = (byte)(checksum >>> 16);
		bytes[11] = (byte)(checksum >>> 24);
	}

	public SCTPPacket(SCTPCommonHeader header, SCTPChunk[] chunks)
	{
		_header = header;
		_chunks = chunks;
	}
}
