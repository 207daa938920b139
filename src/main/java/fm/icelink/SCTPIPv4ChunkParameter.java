package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

/**
 * IPv4 address parameter: type 5, length 8, then the four address bytes.
 */
class SCTPIPv4ChunkParameter extends SCTPTLVParameter
{
	private byte[] _address;

	public byte[] getAddress()
	{
		return _address;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPIPv4ChunkParameter ipv4ChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(5));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(8));
		byteCollection.addRange(ipv4ChunkParameter.getAddress());

		return byteCollection.toArray();
	}

	/**
	 * The address is read at offset 4; fewer than 8 bytes yield null.
	 */
	public static SCTPIPv4ChunkParameter parseBytes(byte[] chunkParameterBody)
	{
		try
		{
			return new SCTPIPv4ChunkParameter(ByteUtils.copyRange(chunkParameterBody, 4, 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPIPv4ChunkParameter(byte[] address)
	{
		_chunkParameterType = 5;

		_address = address;
	}
}
