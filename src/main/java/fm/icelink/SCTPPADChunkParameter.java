/*
 * Models the padding TLV parameter of type 32773. Its length covers the 4-byte header plus zero
 * filler. Serialization writes the type and length, then zero words. Parsing reads only the length
 * and builds a new instance from it.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ByteUtils;

class SCTPPADChunkParameter
	extends SCTPTLVParameter {

	/**
	 * The default of 4 is a header with no filler.
	 */
	private int __length = 4;

	public static byte[] getBytes(final SCTPPADChunkParameter sctpPADChunkParameter) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(32773));
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpPADChunkParameter.__length));

		// Filler is added in whole 4-byte words while any remains; a length of 12 leaves 8 and
		// adds two zero words, for 12 bytes in total.
		int remainingBytes = sctpPADChunkParameter.__length - 4;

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

	public static SCTPPADChunkParameter parseBytes(final byte[] bytes) {
		try {

			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);

			SCTPPADChunkParameter sctpParameter = new SCTPPADChunkParameter(length);

			return (sctpParameter);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	public SCTPPADChunkParameter(final int length) {
		try {
			if (__length <= 3 || __length >= 65536 || __length % 4 != 0) {
				throw new Exception("Valid padding parameter size is between 4 and 65536 bytes");
			}

			__length = length;
			// Sets the same type value that SCTPInitChunk.parseBytes skips as padding.
			_chunkParameterType = 32773;
		} catch (Throwable thrown) {
			// rethrow lets the Exception thrown above escape the constructor unchecked, since the
			// constructor declares no throws clause.
			throw rethrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
