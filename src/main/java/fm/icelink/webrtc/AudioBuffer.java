/*
 * Converts 16-bit little-endian PCM audio between byte, short and float forms. It also wraps a
 * byte range (data, index, length) as a frame that can be muted, converted between mono and
 * stereo, chained to earlier frames and encoded. Each static conversion has three forms: a
 * whole-array call forwards to a range call, which allocates the output and forwards to a fill
 * call that writes into a caller-supplied array at an offset. Each instance caches encoded output
 * per codec key, so repeated encode calls with one codec run that codec once.
 */
package fm.icelink.webrtc;

import fm.Holder;

import java.util.HashMap;

import app.core.ArrayUtil;
import app.core.StateBase;
import app.core.ByteUtils;
import app.core.LittleEndianCodec;
import app.core.MapUtil;

/**
 * An array of 16-bit sequential samples of recorded audio data.
 */
public class AudioBuffer extends StateBase
{
	/**
	 * Writes four bytes per float starting at binaryIndex, so binary must hold length * 4 bytes
	 * from that offset.
	 */
	public static void binaryFromFloats(float[] floats, int index, int length, byte[] binary, int binaryIndex)
	{
		for (int c = index; c < index + length; c++)
		{
			LittleEndianCodec.writeFloat(floats[c], binary, binaryIndex);
			binaryIndex += 4;
		}
	}
	
	public static byte[] binaryFromFloats(float[] floats, int index, int length)
	{
		byte[] binary = new byte[length * 4];
		binaryFromFloats(floats, index, length, binary, 0);
		return binary;
	}
	
	public static byte[] binaryFromFloats(float[] floats)
	{
		return binaryFromFloats(floats, 0, ArrayUtil.lengthOf(floats));
	}
	
	public static byte[] binaryFromShorts(short[] samples)
	{
		return binaryFromShorts(samples, 0, ArrayUtil.lengthOf(samples));
	}
	
	public static void binaryFromShorts(short[] samples, int index, int length, byte[] binary, int binaryIndex)
	{
		for (int c = index; c < index + length; c++)
		{
			LittleEndianCodec.writeShort(samples[c], binary, binaryIndex);
			binaryIndex += 2;
		}
	}

	public static byte[] binaryFromShorts(short[] samples, int index, int length)
	{
		byte[] binary = new byte[length * 2];
		binaryFromShorts(samples, index, length, binary, 0);
		return binary;
	}
	
	/**
	 * Dividing by 32768 maps -32768 to exactly -1.0 and 16384 to 0.5, and the result stays within
	 * [-1, 1].
	 */
	public static float floatFromShort(short sample)
	{
		float value = sample / 32768.0f;
		if (value > 1.0f)
		{
			value = 1.0f;
		}
		if (value < -1.0f)
		{
			value = -1.0f;
		}
		return value;
	}
	
	public static float[] floatsFromBinary(byte[] binary)
	{
		return floatsFromBinary(binary, 0, ArrayUtil.lengthOf(binary));
	}
	
	public static void floatsFromBinary(byte[] binary, int index, int length, float[] floats, int floatsIndex)
	{
		// The c + 3 test stops before a partial float, so 1 to 3 trailing bytes are ignored; a
		// length of 10 yields 2 floats, which matches the length / 4 array allocated by the range
		// form.
		for (int c = index; c + 3 < index + length; c += 4)
		{
			floats[floatsIndex++] = LittleEndianCodec.readFloat(binary, c);
		}
	}

	public static float[] floatsFromBinary(byte[] binary, int index, int length)
	{
		float[] floats = new float[length / 4];
		floatsFromBinary(binary, index, length, floats, 0);
		return floats;
	}
	
	public static float[] floatsFromShorts(short[] samples, int index, int length)
	{
		float[] floats = new float[length];
		floatsFromShorts(samples, index, length, floats, 0);
		return floats;
	}

	public static float[] floatsFromShorts(short[] samples)
	{
		return floatsFromShorts(samples, 0, ArrayUtil.lengthOf(samples));
	}
	
	public static void floatsFromShorts(short[] samples, int index, int length, float[] floats, int floatsIndex)
	{
		for (int c = index; c < index + length; c++)
		{
			floats[floatsIndex++] = floatFromShort(samples[c]);
		}
	}
	
	/**
	 * Scales by 32768 and clamps to the 16-bit range before the cast, which truncates toward zero:
	 * 0.5 gives 16384, 1.0 gives 32768 clamped to 32767, and -1.0 gives -32768.
	 */
	public static short shortFromFloat(float value)
	{
		value = value * 32768.0f;
		if (value > 32767.0f)
		{
			value = 32767.0f;
		}
		if (value < -32768.0f)
		{
			value = -32768.0f;
		}
		return (short)value;
	}
	
	public static short[] shortsFromBinary(byte[] binary)
	{
		return shortsFromBinary(binary, 0, ArrayUtil.lengthOf(binary));
	}
	
	public static short[] shortsFromBinary(byte[] binary, int index, int length)
	{
		short[] samples = new short[length / 2];
		shortsFromBinary(binary, index, length, samples, 0);
		return samples;
	}
	
	public static void shortsFromBinary(byte[] binary, int index, int length, short[] samples, int samplesIndex)
	{
		// Works like the float reader but takes two bytes per sample; an odd length drops the last
		// byte, so 5 bytes give 2 samples.
		for (int c = index; c + 1 < index + length; c += 2)
		{
			samples[samplesIndex++] = LittleEndianCodec.readShort(binary, c);
		}
	}
	
	public static short[] shortsFromFloats(float[] floats)
	{
		return shortsFromFloats(floats, 0, ArrayUtil.lengthOf(floats));
	}
	
	public static void shortsFromFloats(float[] floats, int index, int length, short[] samples, int samplesIndex)
	{
		for (int c = index; c < index + length; c++)
		{
			samples[samplesIndex++] = shortFromFloat(floats[c]);
		}
	}
	
	public static short[] shortsFromFloats(float[] floats, int index, int length)
	{
		short[] samples = new short[length];
		shortsFromFloats(floats, index, length, samples, 0);
		return samples;
	}
	
	/**
	 * Data, index and length describe the audio as a window into a possibly larger array, and
	 * conversion and muting touch only that window.
	 */
	private byte[] _data;

	/**
	 * Gets the underlying byte array for this buffer.
	 */
	public byte[] getData()
	{
		return _data;
	}
	public void setData(byte[] value)
	{
		_data = value;
	}

	private int _index;

	/**
	 * Gets the index of the first byte in the audio buffer.
	 */
	public int getIndex()
	{
		return _index;
	}
	public void setIndex(int value)
	{
		_index = value;
	}

	private int _length;

	/**
	 * Gets the number of bytes in the audio buffer.
	 */
	public int getLength()
	{
		return _length;
	}
	public void setLength(int value)
	{
		_length = value;
	}
	
	private AudioBuffer[] _previousBuffers;
	public AudioBuffer[] getPreviousBuffers()
	{
		return _previousBuffers;
	}
	public void setPreviousBuffers(AudioBuffer[] value)
	{
		_previousBuffers = value;
	}
	
	/**
	 * Returns the first entry of the previous-buffers array, or null when that array is null or
	 * empty.
	 */
	public AudioBuffer getPreviousBuffer()
	{
		if (getPreviousBuffers() != null && ArrayUtil.lengthOf(getPreviousBuffers()) != 0)
		{
			return getPreviousBuffers()[0];
		}
		else
		{
			return null;
		}
	}
	/**
	 * Null clears the chain, and any other value replaces it with a one-element array.
	 */
	public void setPreviousBuffer(AudioBuffer value)
	{
		if (value == null)
		{
			setPreviousBuffers(null);
		}
		else
		{
			setPreviousBuffers(new AudioBuffer[]{ value });
		}
	}

	/**
	 * Maps a codec key to that codec's encoded packets for this frame; encode fills it and
	 * getEncodedData reads it.
	 */
	private HashMap<String, byte[][]> __encodedData;

	public AudioBuffer(byte[] data)
	{
		this(data, 0, ArrayUtil.lengthOf(data));
	}

	public AudioBuffer(byte[] data, int index, int length)
	{
		__encodedData = new HashMap<String, byte[][]>();
		
		setData(data);
		setIndex(index);
		setLength(length);
	}

	@Override
	public AudioBuffer clone()
	{
		// The clone shares the same byte array rather than copying it and starts with an empty
		// encoded-data cache, so writes through either buffer show in both.
		return clone(getData(), getIndex(), getLength());
	}

	public AudioBuffer clone(int index, int length)
	{
		return clone(getData(), index, length);
	}

	public AudioBuffer clone(byte[] data, int index, int length)
	{
		return new AudioBuffer(data, index, length);
	}

	/**
	 * Allocates an array twice the window length and writes each sample into both the left and
	 * right slots, so bytes [a0 a1 b0 b1] become [a0 a1 a0 a1 b0 b1 b0 b1]. On success the buffer
	 * points at the new array from index 0; an odd length returns false and leaves the buffer
	 * unchanged.
	 */
	public boolean convertMonoToStereo()
	{
		byte[] data = getData();
		int inputIndex = getIndex();
		int inputLength = getLength();
		byte[] outputData = new byte[getLength() * 2];
		int outputIndex = 0;
		int outputLength = ArrayUtil.lengthOf(outputData);

		// The input frame buffer must contain an even amount of data points.

		if (inputLength % 2 != 0)
		{
			return false;
		}

		// Each incoming mono sample is written twice (once for each speaker).

		for (int i = inputIndex; i < inputIndex + inputLength; i += 2)
		{
			short monoSample = LittleEndianCodec.readShort(data, i);
			LittleEndianCodec.writeShort(monoSample, outputData, outputIndex);
			outputIndex += 2;
			LittleEndianCodec.writeShort(monoSample, outputData, outputIndex);
			outputIndex += 2;
		}

		// Update the stereo frame buffer.
		setData(outputData);
		setIndex(0);
		setLength(outputLength);

		return true;
	}

	/**
	 * Works in place: each 4-byte left/right pair is averaged and written back at the front of the
	 * window. This is safe because the write position never passes the read position. The index
	 * stays put and the length halves, and left 100 with right -50 gives 25. A length not
	 * divisible by 4 returns false and changes nothing.
	 */
	public boolean convertStereoToMono()
	{
		byte[] data = getData();
		int inputIndex = getIndex();
		int inputLength = getLength();
		byte[] outputData = getData();
		int outputIndex = getIndex();
		int outputLength = getLength() / 2;

		// The input frame buffer must contain an even amount of data points.

		if (inputLength % 4 != 0)
		{
			return false;
		}

		// Each incoming stereo sample (two values) are combined into one mono
		// sample by calculating their average.

		for (int i = inputIndex; i < inputIndex + inputLength; i += 4)
		{
			// Get the left and right stereo samples.
			int left = LittleEndianCodec.readShort(data, i);
			int right = LittleEndianCodec.readShort(data, i + 2);

			// Average the two samples and write the result to the frame buffer.
			short monoSample = (short)((left + right) / 2);
			LittleEndianCodec.writeShort(monoSample, outputData, outputIndex);
			outputIndex += 2;
		}

		// Update the mono frame buffer.
		setLength(outputLength);

		return true;
	}
	
	/**
	 * Looks up the cache by codec key first. On a miss it calls the codec's encodeInternal with
	 * this buffer and stores the result only if it is non-null, so a null result is retried on the
	 * next call.
	 */
	byte[][] encode(AudioCodec audioCodec)
	{
		Holder<byte[][]> encodedDataHolder = new Holder<byte[][]>(null);
		boolean encodedDataFound = MapUtil.tryGetValue(__encodedData, audioCodec.getKey(), encodedDataHolder);
		byte[][] encodedDataArray = encodedDataHolder.getValue();
		
		if (!encodedDataFound)
		{
			encodedDataArray = audioCodec.encodeInternal(this);
			
			if (encodedDataArray != null)
			{
				MapUtil.ensureMap(__encodedData).put(audioCodec.getKey(), encodedDataArray);
			}
		}
		
		return encodedDataArray;
	}
	
	/**
	 * Returns only what encode has already cached for the key, or null if nothing is stored; it
	 * never runs a codec.
	 */
	byte[][] getEncodedData(String key)
	{
		Holder<byte[][]> encodedDataHolder = new Holder<byte[][]>(null);
		boolean encodedDataFound = MapUtil.tryGetValue(__encodedData, key, encodedDataHolder);
		byte[][] encodedDataArray = encodedDataHolder.getValue();
		
		if (!encodedDataFound)
		{
			return null;
		}
		
		return encodedDataArray;
	}

	/**
	 * Zero bytes are silence in signed 16-bit PCM, and only the window from index to index +
	 * length is cleared.
	 */
	public void mute()
	{
		ByteUtils.fillBytes(getData(), getIndex(), getLength(), 0);
	}
}
