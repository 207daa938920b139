package fm.icelink.webrtc;

/**
 * G.711 A-law (PCMA): each 16-bit sample becomes one byte. AudioCodec hands encode audio already
 * converted to the codec's rate and channels (8000 Hz mono).
 */
public class PcmaCodec extends PcmCodec
{
	private static final int Clip = 32635;

	/**
	 * Encodes 16-bit little-endian samples to A-law bytes.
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
	 * Decodes A-law bytes to 16-bit little-endian samples.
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
