/*
 * Buffers one producer's audio for the mixer. write converts each frame to the target rate and
 * channels and stores it in the next of five single-frame slots, and read takes from the next slot
 * in turn. The two indices advance independently on every call. An empty slot therefore reads as
 * null, and a slot written twice before it is read keeps only the newer frame.
 */
package fm.icelink.webrtc;

import app.core.ArrayUtil;
import app.core.ByteUtils;

class AudioMixerSource
{
	private AudioMixerSourceBuffer[] __ring;
	private int __readIndex;
	private int __writeIndex;
	private int __clockRate;
	private int __channels;
	private int __targetClockRate;
	private int __targetChannels;
	private Resampler __resampler;

	public int getClockRate()
	{
		return __clockRate;
	}

	public int getChannels()
	{
		return __channels;
	}

	public int getTargetClockRate()
	{
		return __targetClockRate;
	}

	public int getTargetChannels()
	{
		return __targetChannels;
	}

	public AudioMixerSource(int clockRate, int channels, int targetClockRate, int targetChannels)
	{
		__clockRate = clockRate;
		__channels = channels;
		__targetClockRate = targetClockRate;
		__targetChannels = targetChannels;

		if (clockRate != targetClockRate)
		{
			// Without a resampler (equal rates), resampleAndConvert receives null.
			__resampler = new Resampler(clockRate, targetClockRate);
		}

		__ring = new AudioMixerSourceBuffer[5];

		for (int i = 0; i < ArrayUtil.lengthOf(__ring); i++)
		{
			__ring[i] = new AudioMixerSourceBuffer();
		}
	}

	public byte[] read()
	{
		var result = __ring[__readIndex].get();

		// Increment read index.
		__readIndex++;
		if (__readIndex == ArrayUtil.lengthOf(__ring))
		{
			__readIndex = 0;
		}

		return result;
	}

	public boolean write(AudioBuffer buffer) throws Exception
	{
		// Resample and convert if necessary.
		if (Resampler.resampleAndConvert(buffer, __resampler, __channels, __targetChannels))
		{
			// Obtain byte array from buffer.
			byte[] bytes = ByteUtils.copyRange(buffer.getData(), buffer.getIndex(), buffer.getLength());

			__ring[__writeIndex].put(bytes);

			// Increment write index.
			__writeIndex++;
			if (__writeIndex == ArrayUtil.lengthOf(__ring))
			{
				__writeIndex = 0;
			}

			return true;
		}
		else
		{
			return false;
		}
	}
}
