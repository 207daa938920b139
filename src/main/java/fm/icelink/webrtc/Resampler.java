package fm.icelink.webrtc;

/**
 * Changes the sample rate of 16-bit little-endian PCM by linear interpolation. One resampler
 * serves one stream of consecutive buffers: it carries the last sample and the read position over
 * from each buffer to the next, so buffer edges add no gaps or clicks.
 */
public class Resampler
{
	private final int _inputRate;
	private final int _outputRate;
	/** Input samples per output sample. */
	private final double _step;
	/** Read position in the next buffer, in input samples; -1 is the previous buffer's last sample. */
	private double _position = 0;
	private short[] _lastSamples = null;

	public Resampler(int inputRate, int outputRate)
	{
		_inputRate = inputRate;
		_outputRate = outputRate;
		_step = (double)inputRate / (double)outputRate;
	}

	/**
	 * Converts the buffer from inputChannels to outputChannels (1 or 2) and, with a resampler,
	 * to that resampler's rate, replacing its data. Mixing down happens before resampling and
	 * mixing up after, so the fewest samples are resampled. Returns false when the buffer cannot
	 * be converted (an odd length, or another channel count).
	 */
	public static boolean resampleAndConvert(AudioBuffer buffer, Resampler resampler, int inputChannels, int outputChannels)
	{
		if (inputChannels < 1 || inputChannels > 2 || outputChannels < 1 || outputChannels > 2)
		{
			return false;
		}

		int channels = inputChannels;
		if (inputChannels == 2 && outputChannels == 1)
		{
			if (!buffer.convertStereoToMono())
			{
				return false;
			}
			channels = 1;
		}

		if (resampler != null && !resampler.resample(buffer, channels))
		{
			return false;
		}

		if (inputChannels == 1 && outputChannels == 2)
		{
			return buffer.convertMonoToStereo();
		}
		return true;
	}

	/**
	 * Resamples interleaved audio of the given channel count in place (the buffer gets a new
	 * array starting at index 0).
	 */
	public boolean resample(AudioBuffer buffer, int channels)
	{
		int frameBytes = 2 * channels;
		if (buffer.getLength() % frameBytes != 0)
		{
			return false;
		}
		if (_inputRate == _outputRate)
		{
			return true;
		}

		byte[] data = buffer.getData();
		int index = buffer.getIndex();
		int frames = buffer.getLength() / frameBytes;
		if (frames == 0)
		{
			return true;
		}
		if (_lastSamples == null || _lastSamples.length != channels)
		{
			// The first buffer starts on its own first sample.
			_lastSamples = new short[channels];
			for (int c = 0; c < channels; c++)
			{
				_lastSamples[c] = readSample(data, index + 2 * c);
			}
		}

		int capacity = (int)Math.ceil((frames - _position) / _step) + 1;
		byte[] output = new byte[capacity * frameBytes];
		int outputFrames = 0;
		double position = _position;
		while (position <= frames - 1 && outputFrames < capacity)
		{
			int i = (int)Math.floor(position);
			double fraction = position - i;
			for (int c = 0; c < channels; c++)
			{
				int a = i < 0 ? _lastSamples[c] : readSample(data, index + i * frameBytes + 2 * c);
				int b = i + 1 < frames ? readSample(data, index + (i + 1) * frameBytes + 2 * c) : a;
				int value = (int)Math.round(a + (b - a) * fraction);
				writeSample(output, outputFrames * frameBytes + 2 * c, value);
			}
			outputFrames++;
			position += _step;
		}

		_position = position - frames;
		for (int c = 0; c < channels; c++)
		{
			_lastSamples[c] = readSample(data, index + (frames - 1) * frameBytes + 2 * c);
		}

		buffer.setData(output);
		buffer.setIndex(0);
		buffer.setLength(outputFrames * frameBytes);
		return true;
	}

	private static short readSample(byte[] data, int offset)
	{
		return (short)((data[offset] & 0xFF) | (data[offset + 1] << 8));
	}

	private static void writeSample(byte[] data, int offset, int value)
	{
		if (value > Short.MAX_VALUE)
		{
			value = Short.MAX_VALUE;
		}
		else if (value < Short.MIN_VALUE)
		{
			value = Short.MIN_VALUE;
		}
		data[offset] = (byte)value;
		data[offset + 1] = (byte)(value >> 8);
	}
}
