/*
 * Models the SCTP missing mandatory parameter error cause with cause code 2. It carries a list of
 * parameter types. Serialization writes the cause code, a length, a 4-byte count and one 2-byte
 * entry per type, then applies word padding. Parsing reads the count, checks it against the buffer
 * size, and then reads the entries.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

class SCTPMissingMandatoryParameter
	extends SCTPErrorCause {

	private int[] _missingParameters;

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
	public static byte[] getBytes(final SCTPMissingMandatoryParameter sctpMissingMandatoryParameter) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpMissingMandatoryParameter._causeCode));
		int streamCount = ArrayUtil.lengthOf(sctpMissingMandatoryParameter.getMissingParameters());
		// The length is 8 plus 2 bytes per entry; three missing parameters give 8 + 6 = 14.
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(8 + (streamCount * 2)));
		fullBytes.addRange(ByteUtils.intToNativeBytes(streamCount));

		for (int i = 0; i < streamCount; i++) {
			fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpMissingMandatoryParameter.getMissingParameters()[i]));
		}

		ProtocolUtil.padToWord(fullBytes);

		return (fullBytes.toArray());
	}

	public int[] getMissingParameters() {
		return _missingParameters;
	}

	public static SCTPMissingMandatoryParameter parseBytes(final byte[] bytes) {
		try {

			int streamCount = ByteUtils.nativeBytesToInt(bytes, 4);
			// Rejects a negative count, and any count that needs more 2-byte entries than the
			// buffer holds after the 8-byte header; a 12-byte buffer allows at most (12 - 8) / 2 =
			// 2.
			if (streamCount < 0 || streamCount > (bytes.length - 8) / 2) {
				return null;
			}
			int[] missingParameters = new int[streamCount];

			for (int i = 0; i < streamCount; i++) {
				// Entry i is read from offset 8 + 2i, matching the order getBytes writes.
				missingParameters[i] = ByteUtils.nativeBytesToUnsignedShort(bytes, 8 + (i * 2));
			}

			SCTPMissingMandatoryParameter sctpErrorPayload = new SCTPMissingMandatoryParameter(missingParameters);

			return (sctpErrorPayload);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	public SCTPMissingMandatoryParameter(final int[] missingParameters) {
		_causeCode = 2;
		setMissingParameters(missingParameters);
	}

	public void setMissingParameters(final int[] missingParameters) {
		_missingParameters = missingParameters;
	}

}
