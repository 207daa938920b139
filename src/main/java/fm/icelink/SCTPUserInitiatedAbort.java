package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

/**
 * User-initiated abort error cause: code 12, a length of 4 plus the body, then the reason the upper layer gave, if any.
 * Padding follows, outside the length.
 */
class SCTPUserInitiatedAbort extends SCTPErrorCause
{
	private byte[] _upperLayerAbortReason;

	public byte[] getUpperLayerAbortReason()
	{
		return _upperLayerAbortReason;
	}

	@Override
	public byte[] getBytes()
	{
		return getBytes(this);
	}

	public static byte[] getBytes(SCTPUserInitiatedAbort errorCause)
	{
		ByteCollection byteCollection = new ByteCollection();

		byteCollection.addRange(ByteUtils.intToShortNativeBytes(errorCause._causeCode));
		byteCollection.addRange(ByteUtils.intToShortNativeBytes(4 + ArrayUtil.lengthOf(errorCause.getUpperLayerAbortReason())));
		byteCollection.addRange(errorCause.getUpperLayerAbortReason());

		ProtocolUtil.padToWord(byteCollection);

		return byteCollection.toArray();
	}

	/**
	 * causeBody starts at the cause code; the body is the length field's count less the 4 header
	 * bytes. A length past the end yields null.
	 */
	public static SCTPUserInitiatedAbort parseBytes(byte[] causeBody)
	{
		try
		{
			int length = ByteUtils.nativeBytesToUnsignedShort(causeBody, 2);

			return new SCTPUserInitiatedAbort(ByteUtils.copyRange(causeBody, 4, length - 4));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public SCTPUserInitiatedAbort(byte[] upperLayerAbortReason)
	{
		_causeCode = 12;

		_upperLayerAbortReason = upperLayerAbortReason;
	}
}
