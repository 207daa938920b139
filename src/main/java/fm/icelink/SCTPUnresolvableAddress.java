package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

/**
 * Unresolvable address error cause: code 5, a length of 4 plus the body, then the address parameter that could not be resolved, as it came.
 * Padding follows, outside the length.
 */
class SCTPUnresolvableAddress extends SCTPErrorCause
{
	private byte[] _unresolvableAddress;

	public byte[] getUnresolvableAddress()
	{
		return _unresolvableAddress;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPUnresolvableAddress errorCause)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(errorCause._causeCode));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(errorCause.getUnresolvableAddress())));
		byteCollection.addRange(errorCause.getUnresolvableAddress());

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}

	/**
	 * causeBody starts at the cause code; the body is the length field's count less the 4 header
	 * bytes. A length past the end yields null.
	 */
	public static SCTPUnresolvableAddress parseBytes(byte[] causeBody)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(causeBody, 2);

			return new SCTPUnresolvableAddress(ByteUtils.copyRange(causeBody, 4, length - 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPUnresolvableAddress(byte[] unresolvableAddress)
	{
		_causeCode = 5;

		_unresolvableAddress = unresolvableAddress;
	}
}
