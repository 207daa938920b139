package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

/**
 * The 12-byte common header that opens every SCTP packet: source port, destination port,
 * verification tag and checksum. The packet computes and checks the checksum, so this class
 * writes it as zero.
 */
class SCTPCommonHeader
{
	private int _sourcePort;
	private int _destinationPort;
	private long _verificationTag;

	public int getSourcePort()
	{
		return _sourcePort;
	}

	public int getDestinationPort()
	{
		return _destinationPort;
	}

	public long getVerificationTag()
	{
		return _verificationTag;
	}

	public byte[] getBytes()
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(getSourcePort()));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(getDestinationPort()));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(getVerificationTag()));
		byteCollection.addRange(new byte[4]);

		return byteCollection.toArray();
	}

	/**
	 * Reads the ports and the tag from the first 8 bytes; fewer yield null.
	 */
	public static SCTPCommonHeader parseBytes(byte[] bytes)
	{
		try
		{
			int sourcePort = ByteUtils.nativeBytesToUnsignedShort(bytes, 0);
			int destinationPort = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);
			long verificationTag = ByteUtils.nativeBytesToLongFromInt(bytes, 4);

			return new SCTPCommonHeader(sourcePort, destinationPort, verificationTag);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPCommonHeader(int sourcePort, int destinationPort, long verificationTag)
	{
		_sourcePort = sourcePort;
		_destinationPort = destinationPort;
		_verificationTag = verificationTag;
	}
}
