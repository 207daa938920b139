/*
 * Models the SCTP no user data error cause with cause code 9, which carries one TSN. It serializes
 * to 8 bytes: cause code, length and the 4-byte TSN. Parsing reads the TSN from offset 4.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

class SCTPNoUserData
	extends SCTPErrorCause {

	private long _tsn;

	// <summary>
	// Get the bytes.
	// </summary>
	@Override
	public byte[] getBytes() {
		return getBytes(this);
	}

	// <summary>
	// Get the bytes.
	// </summary>
	public static byte[] getBytes(final SCTPNoUserData sctpNoUserData) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpNoUserData._causeCode));
		// The length 8 is the 2-byte cause code, plus the 2-byte length, plus the 4-byte TSN.
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(8));
		fullBytes.addRange(ByteUtils.longToIntNativeBytes(sctpNoUserData.getTSN()));

		return (fullBytes.toArray());
	}

	public long getTSN() {
		return _tsn;
	}

	public static SCTPNoUserData parseBytes(final byte[] bytes) {
		try {

			long tsn = ByteUtils.nativeBytesToLongFromInt(bytes, 4);

			SCTPNoUserData sctpErrorPayload = new SCTPNoUserData(tsn);

			return (sctpErrorPayload);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	public SCTPNoUserData(final long tsn) {
		_causeCode = 9;
		setTSN(tsn);
	}

	public void setTSN(final long tsn) {
		_tsn = tsn;
	}

}
