package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteConstants;
import app.core.ByteUtils;

/**
 * COOKIE ECHO chunk: type 10, flags of 0, a 16-bit length of 4 plus the cookie, then the state
 * cookie taken unchanged from the INIT ACK.
 */
class SCTPCookieEchoChunk extends SCTPControlChunk
{
	private byte[] _cookieBytes;

	public byte[] getCookieBytes()
	{
		return _cookieBytes;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPCookieEchoChunk cookieEchoChunk)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.add((byte)cookieEchoChunk.getType());
		byteCollection.add((byte)0);
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(cookieEchoChunk.getCookieBytes())));
		byteCollection.addRange(cookieEchoChunk.getCookieBytes());

		return byteCollection.toArray();
	}

	/**
	 * chunkBody starts at the chunk type; the cookie is the length field's count less the 4
	 * header bytes. A length past the end yields null.
	 */
	public static SCTPCookieEchoChunk parseBytes(byte[] chunkBody)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(chunkBody, 2);

			if (length < 4 || length > ArrayUtil.lengthOf(chunkBody))
			{
				return null;
			}

			return new SCTPCookieEchoChunk(ByteUtils.copyRange(chunkBody, 4, length - 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPCookieEchoChunk(byte[] cookieBytes)
	{
		// A COOKIE ECHO may lead a packet that also carries DATA.
		super.setCanBundleWithDataAndSACKChunks(true);

		_chunkType = ByteConstants.getValue10();

		_cookieBytes = cookieBytes;
	}
}
