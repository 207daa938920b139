package app.core;

public class Base64Codec {
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Indexed by char, so any character at or above 128 throws. Characters outside the alphabet
	 * decode as 0.
	 */
	private static int[]  reverseIndex = new int[128];
	static {
		// initialize reverse index
		for (int i = 0; i < alphabet.length; i++) reverseIndex[alphabet[i]] = i;
	}

	/**
	 * Throws NumberFormatException when the text is not a number in radix r.
	 */
	public static int parseIntRadix(String radix, int r) {
		return Integer.valueOf(radix, r);
	}

	public static int charToInt(char ch) {
		return (int) ch;
	}

	public static byte[] decode(String encoded) {

		// Expects padded input whose length is a multiple of 4. For example, "TWE=" gives 4*3/4 -
		// 1 = 2 bytes.
		int padding = encoded.endsWith("==") ? 2 : encoded.endsWith("=") ? 1 : 0;
		int outputLength = (encoded.length()*3)/4 - padding;
		byte[] output = new byte[outputLength];

		int inputIndex = 0;
		int outputIndex = 0;
		while (inputIndex < encoded.length())
		{

			int i0 = reverseIndex[encoded.charAt(inputIndex++)];
			int i1 = reverseIndex[encoded.charAt(inputIndex++)];

			int o0 = (i0 << 2 | i1 >> 4) & 0xFF;
			output[outputIndex++] = (byte) o0;
			// Stops once the output is full, so padding characters are never decoded.
			if (outputIndex >= output.length) {
				break;
			}

			int i2 = reverseIndex[encoded.charAt(inputIndex++)];

			int o1 = (((i1 << 4) | i2 >> 2) & 0xFF);
			output[outputIndex++] = (byte) o1;
			if (outputIndex >= output.length) {
				break;
			}

			int i3 = reverseIndex[encoded.charAt(inputIndex++)];

			int o2 = (i2 << 6 | i3) & 0xFF;
			output[outputIndex++] = (byte) o2;
		}

		return output;
	}

	public static String encode(byte[] data) {
		/* For every 3 octets of the binary data:
		      1) concatenate the octets into a single 24-bit input group
		      2) 24-bit divided into four 6-bit groups
		      3) Each group is converted into an index and translated
		         into an encoding
		 */
		int i = 0;
		// Four chars per 3 input bytes or part thereof. For example, 4 bytes give (6/3)*4 = 8
		// chars.
		char[] out = new char[((data.length + 2) / 3) * 4];

		// Encode remaining data 3 bytes at time.
		for (int j = 0; j < data.length; ) {

			byte a = data[j++];
			// Missing trailing bytes count as 0 so the last group fills four chars before padding
			// overwrites the extras.
			byte b = (j < data.length) ? data[j++] : 0;
			byte c = (j < data.length) ? data[j++] : 0;

			out[i++] = alphabet[(a >> 2) & 0x3F];
			out[i++] = alphabet[((a << 4) | ((b & 0xFF) >> 4)) & 0x3F];
			out[i++] = alphabet[((b << 2) | ((c & 0xFF) >> 6)) & 0x3F];
			out[i++] = alphabet[(c) & 0x3F];
		}

		// 'pad' final block:
		switch (data.length % 3) {
			// Case 1 falls through into case 2. One leftover byte pads two chars, and two leftover
			// bytes pad one.
			case 1:
				out[--i] = '=';
			case 2:
				out[--i] = '=';
		}

		return new String(out);
	}
}
