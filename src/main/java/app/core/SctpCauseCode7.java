/*
 * SCTP error cause with code 7 that serializes as four bytes: the cause code followed by the
 * length 4, each written as two bytes by ByteUtils.intToShortNativeBytes. fromBytes ignores its
 * input and returns a new instance.
 */
package app.core;

import fm.ByteCollection;
import fm.icelink.SCTPErrorCause;

public class SctpCauseCode7 extends SCTPErrorCause {

	public static byte[] toBytes(SctpCauseCode7 cause)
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
		return SctpCauseCode7.toBytes(this);
	}

	public static SctpCauseCode7 fromBytes(byte[] cause)
	{
		SctpCauseCode7 causeCode = new SctpCauseCode7();
		return causeCode;
	}

	public SctpCauseCode7()
	{
		_causeCode = 7;
	}
}
