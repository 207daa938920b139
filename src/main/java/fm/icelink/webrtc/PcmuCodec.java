package fm.icelink.webrtc;

/**
 * G.711 mu-law (PCMU): the mu-law for one sample. G711Codec encodes and decodes whole buffers with it.
 */
public class PcmuCodec extends G711Codec
{
	private static final int Bias = 0x84;
	private static final int Clip = 32635;

	@Override
	byte encodeOne(short sample)
	{
		return encodeSample(sample);
	}

	@Override
	short decodeOne(byte encoded)
	{
		return decodeSample(encoded);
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
