/*
 * Models an SCTP padding chunk. It is a chunk header with a zero flags byte and a length, followed
 * by zero filler written in 4-byte words. The constructor accepts lengths from 4 to 65535 and
 * throws a checked exception for others. parseBytes turns that exception into a null result.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;
import app.core.ByteConstants;

class SCTPPadChunk
	extends SCTPChunk {

	private int __length = 4;

	public static byte[] getBytes(final SCTPPadChunk sctpPadChunk) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.add((byte) sctpPadChunk.getType());
		fullBytes.add((byte) 0);
		// The length is written as stored, before any filler is counted.
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpPadChunk.__length));

		// Filler is added in whole words while any remains; a length of 10 leaves 6, so two words
		// are added and the output is 12 bytes.
		int remainingBytes = sctpPadChunk.__length - 4;

		byte[] emptyBuffer = new byte[4];
		while (remainingBytes > 0) {
			fullBytes.addRange(emptyBuffer);
			remainingBytes -= 4;
		}

		return (fullBytes.toArray());
	}

	// <summary>
	// Get the bytes.
	// </summary>
	@Override
	public byte[] getBytes() {
		return getBytes(this);
	}

	public static SCTPPadChunk parseBytes(final byte[] bytes) {
		try {

			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);

			SCTPPadChunk sctpChunk = new SCTPPadChunk(length);

			return (sctpChunk);
		} catch (java.lang.Exception ex) {
			// An out-of-range length read from the buffer makes the constructor throw, and that
			// lands here as null.
			return null;
		}
	}

	public SCTPPadChunk(final int length)
		throws java.lang.Exception {
		if (length <= 3 || length >= 65536) {
			throw new Exception("Valid padding chunk size is between 4 and 65536 bytes");
		}

		__length = length;
		// The chunk type comes from ByteConstants rather than a literal.
		_chunkType = ByteConstants.getComputedValue();
	}

}
