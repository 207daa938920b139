package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

/**
 * State cookie parameter of an INIT ACK: type 7, a length of 4 plus the cookie, then the cookie.
 * Padding follows, outside the length. The peer echoes the cookie bytes back unchanged.
 */
class SCTPStateCookieChunkParameter extends SCTPTLVParameter
{
	private SCTPStateCookie _stateCookie;
	private byte[] _stateCookieBytes;

	/**
	 * Null when the cookie bytes do not parse as a cookie of this endpoint.
	 */
	public SCTPStateCookie getStateCookie()
	{
		return _stateCookie;
	}

	public byte[] getStateCookieBytes()
	{
		return _stateCookieBytes;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPStateCookieChunkParameter stateCookieChunkParameter)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(7));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(stateCookieChunkParameter.getStateCookieBytes())));
		byteCollection.addRange(stateCookieChunkParameter.getStateCookieBytes());

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}

	public static SCTPStateCookieChunkParameter parseBytes(byte[] chunkParameterBody)
	{
		return parseBytes(chunkParameterBody, 0);
	}

	/**
	 * Reads the parameter that starts at index. A length past the end yields null.
	 */
	public static SCTPStateCookieChunkParameter parseBytes(byte[] bytes, int index)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, index + 2);

			byte[] stateCookieBytes = ByteUtils.copyRange(bytes, index + 4, length - 4);

			SCTPStateCookieChunkParameter stateCookieChunkParameter = new SCTPStateCookieChunkParameter(SCTPStateCookie.parseBytes(stateCookieBytes));
			stateCookieChunkParameter._stateCookieBytes = stateCookieBytes;

			return stateCookieChunkParameter;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPStateCookieChunkParameter(SCTPStateCookie stateCookie)
	{
		_chunkParameterType = 7;

		_stateCookie = stateCookie;

		if (stateCookie != null)
		{
			_stateCookieBytes = stateCookie.getBytes();
		}
	}
}
