/*
 * SCTP error cause with code 10 that serializes as four bytes: the cause code followed by the
 * length 4, each written as two bytes by ByteUtils.intToShortNativeBytes. fromBytes ignores its
 * input and returns a fresh instance.
 */
package app.core;

import fm.ByteCollection;
import fm.icelink.SCTPErrorCause;

public class SctpCauseCode10 extends SCTPErrorCause {

	public static byte[] toBytes(SctpCauseCode10 cause)
	{
		ByteCollection bytes = new ByteCollection();

		bytes.addRange(ByteUtils.intToShortNativeBytes(cause._causeCode));

		// length
		bytes.addRange(ByteUtils.intToShortNativeBytes(4));

		return bytes.toArray();
	}

	@Override
	public byte[] getBytes()
	{
		return SctpCauseCode10.toBytes(this);
	}

	public static SctpCauseCode10 fromBytes(byte[] cause)
	{
		SctpCauseCode10 causeCode = new SctpCauseCode10();
		return causeCode;
	}

	public SctpCauseCode10()
	{
		_causeCode = 10;
	}

	
}
