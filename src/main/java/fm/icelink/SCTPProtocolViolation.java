/*
 * Models the SCTP protocol violation error cause with cause code 13. It carries optional raw
 * additional information. Serialization writes the cause code and any extra bytes, then inserts
 * the length at offset 2. Parsing copies the bytes that follow the 4-byte header, up to the
 * declared length.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

class SCTPProtocolViolation
	extends SCTPErrorCause {

	private byte[] _additionalInfo;

	public byte[] getAdditionalInfo() {
		return _additionalInfo;
	}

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
	public static byte[] getBytes(final SCTPProtocolViolation sctpProtocolViolation) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpProtocolViolation._causeCode));

		if (sctpProtocolViolation.getAdditionalInfo() != null) {
			fullBytes.addRange(sctpProtocolViolation.getAdditionalInfo());
		}

		// Update the length to reflect the
		// actual lengths of the variable parameters.
		fullBytes.insertRange(2, ByteUtils.intToShortNativeBytes(fullBytes.getCount() + 2));

		// The length inserted is count + 2 to cover the length field itself; 6 info bytes give a
		// count of 8 and a length of 10.
		return (fullBytes.toArray());
	}

	public static SCTPProtocolViolation parseBytes(final byte[] bytes) {
		try {

			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);

			byte[] additionalInfo = null;
			// A declared length of 4 or less leaves additionalInfo null, and getBytes then writes
			// only the 4-byte header.
			if (length > 4) {
				additionalInfo = new byte[length - 4];
				for (int i = 0; i < (length - 4); i++) {
					// Info bytes start at offset 4; a declared length larger than the buffer
					// throws, and the catch returns null.
					additionalInfo[i] = bytes[i + 4];
				}
			}

			SCTPProtocolViolation sctpErrorPayload = new SCTPProtocolViolation(additionalInfo);

			return (sctpErrorPayload);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	/**
	 * Leaves the additional information null.
	 */
	public SCTPProtocolViolation() {
		_causeCode = 13;
	}

	public SCTPProtocolViolation(final byte[] additionalInfo) {
		_causeCode = 13;
		setAdditionalInfo(additionalInfo);
	}

	public void setAdditionalInfo(final byte[] additionalInfo) {
		_additionalInfo = additionalInfo;
	}

}
