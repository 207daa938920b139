package fm.icelink.webrtc;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Known G.711 values (ITU-T G.711 tables) through the PCMU and PCMA codecs, each way.
 */
public class G711Test
{
	/** 16-bit little-endian samples. */
	private static AudioBuffer samples(int... values)
	{
		byte[] data = new byte[values.length * 2];
		for (int i = 0; i < values.length; i++)
		{
			data[2 * i] = (byte)values[i];
			data[2 * i + 1] = (byte)(values[i] >> 8);
		}
		return new AudioBuffer(data);
	}

	private static byte[] bytes(int... values)
	{
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++)
		{
			data[i] = (byte)values[i];
		}
		return data;
	}

	@Test
	public void pcmuEncodesAndDecodesKnownValues()
	{
		PcmuCodec codec = new PcmuCodec();
		assertArrayEquals(bytes(0xFF, 0x80, 0x00), codec.encode(samples(0, 32767, -32768)));
		AudioBuffer decoded = codec.decode(bytes(0xFF, 0x80, 0x00));
		assertArrayEquals(samples(0, 32124, -32124).getData(), decoded.getData());
	}

	@Test
	public void pcmaEncodesAndDecodesKnownValues()
	{
		PcmaCodec codec = new PcmaCodec();
		assertArrayEquals(bytes(0xD5, 0xAA, 0x2A), codec.encode(samples(0, 32767, -32768)));
		AudioBuffer decoded = codec.decode(bytes(0xD5, 0xAA, 0x2A));
		assertArrayEquals(samples(8, 32256, -32256).getData(), decoded.getData());
	}
}
