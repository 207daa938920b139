package fm.icelink.webrtc;

/**
 * G.711 (PCMU and PCMA): each 16-bit sample becomes one byte. AudioCodec hands encode audio already
 * converted to the codec's rate and channels (8000 Hz mono). Subclasses supply the law for one sample.
 */
public abstract class G711Codec extends PcmCodec
{
	/**
	 * Encodes one 16-bit sample to one byte of this codec's law.
	 */
	abstract byte encodeOne(short sample);

	/**
	 * Decodes one byte of this codec's law to a 16-bit sample.
	 */
	abstract short decodeOne(byte encoded);

	/**
	 * Encodes 16-bit little-endian samples to one byte each.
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
			encoded[i] = encodeOne((short)((data[offset] & 0xFF) | (data[offset + 1] << 8)));
		}
		return encoded;
	}

	/**
	 * Decodes one byte each to 16-bit little-endian samples.
	 */
	@Override
	public AudioBuffer decode(byte[] data)
	{
		byte[] decoded = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			int sample = decodeOne(data[i]);
			decoded[2 * i] = (byte)sample;
			decoded[2 * i + 1] = (byte)(sample >> 8);
		}
		return new AudioBuffer(decoded);
	}
}
