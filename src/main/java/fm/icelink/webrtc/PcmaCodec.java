package fm.icelink.webrtc;

/**
 * G.711 A-law (PCMA): the A-law for one sample. G711Codec encodes and decodes whole buffers with it.
 */
public class PcmaCodec extends G711Codec
{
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
		// The sign bit is set for positive samples.
		int sign = 0x80;
		if (value < 0)
		{
			value = -value;
			sign = 0;
		}
		if (value > Clip)
		{
			value = Clip;
		}
		int compressed;
		if (value >= 256)
		{
			int exponent = 7;
			for (int mask = 0x4000; (value & mask) == 0 && exponent > 1; mask >>= 1)
			{
				exponent--;
			}
			compressed = (exponent << 4) | ((value >> (exponent + 3)) & 0x0F);
		}
		else
		{
			compressed = value >> 4;
		}
		return (byte)((sign | compressed) ^ 0x55);
	}

	public static short decodeSample(byte encoded)
	{
		int value = (encoded ^ 0x55) & 0xFF;
		int exponent = (value >> 4) & 0x07;
		int sample = ((value & 0x0F) << 4) + 8;
		if (exponent != 0)
		{
			sample = (sample + 0x100) << (exponent - 1);
		}
		return (short)((value & 0x80) != 0 ? sample : -sample);
	}
}
