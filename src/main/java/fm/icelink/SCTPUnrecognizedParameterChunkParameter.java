package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

/**
 * Unrecognized parameter of an INIT ACK: type 8, a length of 4 plus the parameter it reports,
 * then that parameter's bytes as they came in the INIT. Padding follows, outside the length.
 */
class SCTPUnrecognizedParameterChunkParameter extends SCTPTLVParameter
{
	private byte[] _unrecognizedParameter;

	public byte[] getUnrecognizedParameter()
	{
		return _unrecognizedParameter;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPUnrecognizedParameterChunkParameter unrecognizedParameterChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(8));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(unrecognizedParameterChunkParameter.getUnrecognizedParameter())));
		byteCollection.addRange(unrecognizedParameterChunkParameter.getUnrecognizedParameter());

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}

	/**
	 * The reported parameter is the length field's count less the 4 header bytes; a length past
	 * the end yields null.
	 */
	public static SCTPUnrecognizedParameterChunkParameter parseBytes(byte[] chunkParameterBody)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(chunkParameterBody, 2);

			return new SCTPUnrecognizedParameterChunkParameter(ByteUtils.copyRange(chunkParameterBody, 4, length - 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPUnrecognizedParameterChunkParameter(byte[] unrecognizedParameter)
	{
		_chunkParameterType = 8;

		_unrecognizedParameter = unrecognizedParameter;
	}
}
