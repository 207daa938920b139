package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

/**
 * Cookie preservative parameter of an INIT: type 9, length 8, then the suggested increase of the
 * cookie's life span in milliseconds.
 */
class SCTPCookiePreservativeChunkParameter extends SCTPTLVParameter
{
	private long _suggestedCookieLifeSpanIncrement;

	public long getSuggestedCookieLifeSpanIncrement()
	{
		return _suggestedCookieLifeSpanIncrement;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPCookiePreservativeChunkParameter cookiePreservativeChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(9));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(8));
		byteCollection.addRange(ByteUtils.longToIntNativeBytes(cookiePreservativeChunkParameter.getSuggestedCookieLifeSpanIncrement()));

		return byteCollection.toArray();
	}

	/**
	 * The increment is read at offset 4; fewer than 8 bytes yield null.
	 */
	public static SCTPCookiePreservativeChunkParameter parseBytes(byte[] chunkParameterBody)
	{
		try
		{
			return new SCTPCookiePreservativeChunkParameter(ByteUtils.nativeBytesToLongFromInt(chunkParameterBody, 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPCookiePreservativeChunkParameter(long suggestedCookieLifeSpanIncrement)
	{
		_chunkParameterType = 9;

		_suggestedCookieLifeSpanIncrement = suggestedCookieLifeSpanIncrement;
	}
}
