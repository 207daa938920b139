package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

/**
 * Unrecognized chunk type error cause: code 6, a length of 4 plus the body, then the chunk that was not recognized, as it came.
 * Padding follows, outside the length.
 */
class SCTPUnrecognizedChunkType extends SCTPErrorCause
{
	private byte[] _unrecognizedChunk;

	public byte[] getUnrecognizedChunk()
	{
		return _unrecognizedChunk;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPUnrecognizedChunkType errorCause)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(errorCause._causeCode));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(errorCause.getUnrecognizedChunk())));
		byteCollection.addRange(errorCause.getUnrecognizedChunk());

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}

	/**
	 * causeBody starts at the cause code; the body is the length field's count less the 4 header
	 * bytes. A length past the end yields null.
	 */
	public static SCTPUnrecognizedChunkType parseBytes(byte[] causeBody)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(causeBody, 2);

			return new SCTPUnrecognizedChunkType(ByteUtils.copyRange(causeBody, 4, length - 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPUnrecognizedChunkType(byte[] unrecognizedChunk)
	{
		_causeCode = 6;

		_unrecognizedChunk = unrecognizedChunk;
	}
}
