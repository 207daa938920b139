package fm.icelink.webrtc;

/**
 * G.711 mu-law (PCMU): each 16-bit sample becomes one byte. AudioCodec hands encode audio already
 * converted to the codec's rate and channels (8000 Hz mono).
 */
public class PcmuCodec extends PcmCodec
{
	private static final int Bias = 0x84;
	private static final int Clip = 32635;

	/**
	 * Encodes 16-bit little-endian samples to mu-law bytes.
	 */
	@Override
	public byte[] encode(AudioBuffer buffer)
	{
		byte[] data = buffer.getData();
		int index = buffer.getIndex();
		byte[] encoded = new byte[buffer.getLength() / 2];
		for (int i = 0; i < encoded.length; i++)
		{
			int offset = index + 2 * i;
			encoded[i] = encodeSample((short)((data[offset] & 0xFF) | (data[offset + 1] << 8)));
		}
		return encoded;
	}

	/**
	 * Decodes mu-law bytes to 16-bit little-endian samples.
	 */
	@Override
	public AudioBuffer decode(byte[] data)
	{
		byte[] decoded = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			int sample = decodeSample(data[i]);
			decoded[2 * i] = (byte)sample;
			decoded[2 * i + 1] = (byte)(sample >> 8);
		}
		return new AudioBuffer(decoded);
	}

	public static byte encodeSample(short sample)
	{
		int value = sample;
		int sign = 0;
		if (value < 0)
		{
			value = -value;
			sign = 0x80;
		}
		if (value > Clip)
		{
			value = Clip;
		}
		value += Bias;
		int exponent = 7;
		for (int mask = 0x4000; (value & mask) == 0 && exponent > 0; mask >>= 1)
		{
			exponent--;
		}
		int mantissa = (value >> (exponent + 3)) & 0x0F;
		return (byte)~(sign | (exponent << 4) | mantissa);
	}

	public static short decodeSample(byte encoded)
	{
		int value = ~encoded & 0xFF;
		int exponent = (value >> 4) & 0x07;
		int mantissa = value & 0x0F;
		int sample = (((mantissa << 3) + Bias) << exponent) - Bias;
		return (short)((value & 0x80) != 0 ? -sample : sample);
	}
}
