package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteConstants;
import app.core.ByteUtils;

/**
 * DATA chunk: type 0, flags (U 0x04 unordered, B 0x02 first segment, E 0x01 last segment), a
 * 16-bit length of 16 plus the user data, then TSN, stream identifier, stream sequence number,
 * payload protocol identifier and the user data. The length leaves out padding.
 * The sender and receiver keep the acked, raised and transmission-time marks and the send args
 * beside the chunk in their queues; they are never written.
 */
class SCTPDataChunk extends SCTPChunk
{
	private boolean _unordered;
	private boolean _beginning;
	private boolean _ending;
	private long _tsn;
	private int _streamIdentifier;
	private int _streamSequenceNumber;
	private long _payloadProtocolIdentifier;
	private byte[] _userData;

	private boolean _acked;
	private boolean _raised;
	private long _transmissionTime = -1;
	private SendSCTPArgs _sendArgs;

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPDataChunk dataChunk)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.add((byte)dataChunk.getType());

		int flags = 0;
		if (dataChunk.getUnordered())
		{
			flags |= 4;
		}
		if (dataChunk.getBeginning())
		{
			flags |= 2;
		}
		if (dataChunk.getEnding())
		{
			flags |= 1;
		}
		byteCollection.add((byte)flags);

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(16 + ArrayUtil.lengthOf(dataChunk.getUserData())));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(dataChunk.getTSN()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(dataChunk.getStreamIdentifier()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(dataChunk.getStreamSequenceNumber()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(dataChunk.getPayloadProtocolIdentifier()));
		byteCollection.addRange(dataChunk.getUserData());

		return byteCollection.toArray();
	}

	/**
	 * chunkBody starts at the chunk type. A chunk shorter than its 16-byte header, or shorter than
	 * its length field says, yields null.
	 */
	public static SCTPDataChunk parseBytes(byte[] chunkBody)
	{
		try
		{
			int flags = chunkBody[1];
			int length = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 2);

			if (length < 16 || length > ArrayUtil.lengthOf(chunkBody))
			{
				return null;
			}

			long tsn = ByteUtils.nativeBytesToLongFromInt(chunkBody, 4);
			int streamIdentifier = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 8);
			int streamSequenceNumber = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 10);
			long payloadProtocolIdentifier = ByteUtils.nativeBytesToLongFromInt(chunkBody, 12);
			byte[] userData = ByteUtils.copyRange(chunkBody, 16, length - 16);

			return new SCTPDataChunk((flags & 4) != 0, (flags & 2) != 0, (flags & 1) != 0, tsn, streamIdentifier, streamSequenceNumber, payloadProtocolIdentifier, userData);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPDataChunk(boolean unordered, boolean beginning, boolean ending, long tsn, int streamIdentifier, int streamSequenceNumber, long payloadProtocolIdentifier, byte[] userData)
	{
		_chunkType = ByteConstants.getValue0();

		_unordered = unordered;
		_beginning = beginning;
		_ending = ending;
		_tsn = tsn;
		_streamIdentifier = streamIdentifier;
		_streamSequenceNumber = streamSequenceNumber;
		_payloadProtocolIdentifier = payloadProtocolIdentifier;
		_userData = userData;
	}

	public boolean getUnordered()
	{
		return _unordered;
	}

	public boolean getBeginning()
	{
		return _beginning;
	}

	public boolean getEnding()
	{
		return _ending;
	}

	public long getTSN()
	{
		return _tsn;
	}

	public int getStreamIdentifier()
	{
		return _streamIdentifier;
	}

	public int getStreamSequenceNumber()
	{
		return _streamSequenceNumber;
	}

	public long getPayloadProtocolIdentifier()
	{
		return _payloadProtocolIdentifier;
	}

	public byte[] getUserData()
	{
		return _userData;
	}

	public boolean getAcked()
	{
		return _acked;
	}

	public void setAcked(boolean value)
	{
		_acked = value;
	}

	public boolean getRaised()
	{
		return _raised;
	}

	public void setRaised(boolean value)
	{
		_raised = value;
	}

	/**
	 * -1 until the chunk is first sent.
	 */
	public long getTransmissionTime()
	{
		return _transmissionTime;
	}

	public void setTransmissionTime(long value)
	{
		_transmissionTime = value;
	}

	public SendSCTPArgs getSendArgs()
	{
		return _sendArgs;
	}

	public void setSendArgs(SendSCTPArgs value)
	{
		_sendArgs = value;
	}
}
