/*
 * Models the SCTP invalid stream identifier error cause with cause code 1. Serialization writes
 * the cause code, a fixed length of 8 and the 2-byte stream identifier, then applies word padding.
 * Parsing reads only the identifier.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ProtocolUtil;

class SCTPInvalidStreamIdentifier
	extends SCTPErrorCause {

	private int _streamIdentifier;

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
	public static byte[] getBytes(final SCTPInvalidStreamIdentifier sctpInvalidStreamIdentifier) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpInvalidStreamIdentifier._causeCode));
		// The length field is the constant 8, whatever ProtocolUtil.padToWord later adds after
		// these 6 written bytes.
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(8));
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpInvalidStreamIdentifier.getStreamIdentifier()));
		ProtocolUtil.padToWord(fullBytes);

		return (fullBytes.toArray());
	}

	public int getStreamIdentifier() {
		return _streamIdentifier;
	}

	public static SCTPInvalidStreamIdentifier parseBytes(final byte[] bytes) {
		try {

			// The identifier sits at offset 4, after the cause code and length; neither of those
			// is checked here.
			int streamIdentifier = ByteUtils.nativeBytesToUnsignedShort(bytes, 4);

			SCTPInvalidStreamIdentifier sctpErrorPayload = new SCTPInvalidStreamIdentifier(streamIdentifier);

			return (sctpErrorPayload);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	public SCTPInvalidStreamIdentifier(final int streamIdentifier) {
		_causeCode = 1;
		setStreamIdentifier(streamIdentifier);
	}

	public void setStreamIdentifier(final int streamIdentifier) {
		_streamIdentifier = streamIdentifier;
	}

}
