/*
 * Mixes named audio sources into one stream of fixed-length 16-bit frames on its own thread.
 * addSourceFrame finds or creates an AudioMixerSource for each name, which converts frames to the
 * mixer's format and buffers them. Once started, the loop reads one frame per source each packet
 * time, sums the frames with clipping and passes the result to the onFrame handlers. The sources
 * map is shared with the loop under __sourcesLock.
 */
package fm.icelink.webrtc;

import fm.Holder;
import fm.ManagedThread;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.DelegateUtils;
import app.core.AppLog;
import app.core.MapUtil;
import app.core.StringUtils;
import core.Stopwatch;

public class AudioMixer
{
	/**
	 * The loop reads _threadActive and _loopThread without the lock and runs only while the flag
	 * is set and it is still the recorded thread.
	 */
	private volatile boolean _threadActive = false;
	private volatile ManagedThread _loopThread;
	private Object _threadActiveLock = new Object();
	private HashMap<String, AudioMixerSource> __sources = new HashMap<String, AudioMixerSource>();
	private Object __sourcesLock = new Object();
	private SingleAction<AudioBuffer> _onFrame;
	private int __clockRate;
	private int __channels;
	private int __packetTime;

	public int getClockRate()
	{
		return __clockRate;
	}

	public int getChannels()
	{
		return __channels;
	}

	public int getPacketTime()
	{
		return __packetTime;
	}

	public AudioMixer(int clockRate, int channels, int packetTime)
	{
		__clockRate = clockRate;
		__channels = channels;
		__packetTime = packetTime;
	}

	public void addSource(String name, int clockRate, int channels)
	{
		AudioMixerSource source = new AudioMixerSource(
			clockRate,
			channels,
			getClockRate(),
			getChannels()
		);

		synchronized (__sourcesLock)
		{
			MapUtil.put(__sources, name, source);
		}

		AppLog.info(StringUtils.concat("Added audio mixer source: ", name));
	}

	/**
	 * Handlers are merged without locking; the loop reads the field once per frame.
	 */
	public SingleAction<AudioBuffer> addOnFrame(SingleAction<AudioBuffer> value)
	{
		_onFrame = DelegateUtils.mergeDelegates(_onFrame, value);
		return value;
	}

	public void removeOnFrame(SingleAction<AudioBuffer> value)
	{
		_onFrame = DelegateUtils.splitDelegates(_onFrame, value);
	}

	public void removeSource(String name)
	{
		synchronized (__sourcesLock)
		{
			MapUtil.remove(__sources, name);
		}

		AppLog.info(StringUtils.concat("Removed audio mixer source: ", name));
	}

	public boolean addSourceFrame(String name, AudioBuffer frame) throws Exception
	{
		AudioMixerSource source;

		// Lookup and creation share one lock, so two callers with the same new name create only
		// one source. That source is in the output format, so its frames are not resampled.
		synchronized (__sourcesLock)
		{
			Holder<AudioMixerSource> sourceHolder = new Holder<AudioMixerSource>(null);
			boolean found = MapUtil.tryGetValue(__sources, name, sourceHolder);
			source = sourceHolder.getValue();
			if (!found)
			{
				source = null;
			}

			// SPECIAL CASE: Add mixer source matches output specs.
			if (source == null)
			{
				source = new AudioMixerSource(
					getClockRate(),
					getChannels(),
					getClockRate(),
					getChannels()
				);

				MapUtil.put(__sources, name, source);

				AppLog.info(StringUtils.concat("Added audio mixer source matching output clock rate and channels: ", name));
			}
		}

		// Writing happens outside the lock. False means conversion failed and the frame was not
		// stored; exceptions propagate.
		boolean result = source.write(frame);
		if (!result)
		{
			AppLog.error(StringUtils.format("Could not resample audio buffer for {0} in audio mixer.", name));
		}
		return result;
	}

	/**
	 * Timing follows the stopwatch, not the sleep. When the thread wakes late, the inner loop
	 * emits frames back to back until caught up. Example: with packetTime 20, currentTime 40 and
	 * 65 ms elapsed, frames for 60 and 80 are produced.
	 */
	private void loop(ManagedThread managedThread)
	{
		double tickPacketTime = 1000.0 / Stopwatch.frequency();
		long currentTime = 0;

		// 48000 Hz, 2 channels and 20 ms give 48000 * 2 * 2 * 0.02 = 3840 bytes. This array is
		// cleared and refilled for every frame.
		byte[] outputSamples = new byte[(int)(__clockRate * __channels * 2 * (__packetTime / 1000.0))];

		Stopwatch stopwatch = new Stopwatch();
		stopwatch.start();

		while (_threadActive && _loopThread == managedThread)
		{
			double elapsedTime = stopwatch.elapsed() * tickPacketTime;
			while (currentTime < elapsedTime)
			{
				currentTime += __packetTime;

				// Sources are copied under the lock so that mixing runs without holding it.
				ArrayList<AudioMixerSource> sources = new ArrayList<AudioMixerSource>();

				synchronized (__sourcesLock)
				{
					for (AudioMixerSource source : MapUtil.values(__sources))
					{
						sources.add(source);
					}
				}

				// Reset output samples;
				ByteUtils.fillBytes(outputSamples, 0, ArrayUtil.lengthOf(outputSamples), 0);

				// Each 16-bit little-endian sample is summed and kept within the 16-bit range. Samples
				// a source has beyond the output length are ignored, and a short source adds only over
				// its own length.
				for (AudioMixerSource source : sources)
				{
                    byte[] readSamples = source.read();
                    if (readSamples != null)
                    {
                        // Merge the outputSamples and readSamples buckets
                        for (int i = 0; i + 1 < ArrayUtil.lengthOf(outputSamples); i += 2)
                        {
                            if (i + 1 < ArrayUtil.lengthOf(readSamples))
                            {
                                int mixedSample = 0;
                                mixedSample += (short)((outputSamples[i] & 0xFF) | (outputSamples[i + 1] << 8));
                                mixedSample += (short)((readSamples[i] & 0xFF) | (readSamples[i + 1] << 8));
                                // Example: 30000 + 10000 = 40000 is held at 32767 instead of
                                // wrapping to a negative value.
                                mixedSample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixedSample));
                                outputSamples[i] = (byte)mixedSample;
                                outputSamples[i + 1] = (byte)(mixedSample >> 8);
                            }
                        }
                    }
				}

				// Handlers get a view of outputSamples, which the next frame overwrites.
				SingleAction<AudioBuffer> onFrame = _onFrame;
				if (onFrame != null)
				{
					onFrame.invoke(new AudioBuffer(outputSamples, 0, ArrayUtil.lengthOf(outputSamples)));
				}
			}

            // Sleep.
            ManagedThread.sleep(__packetTime);
		}

		stopwatch.stop();
	}

	/**
	 * Returns false if already running. The thread is recorded only if stop has not cleared the
	 * flag meanwhile; otherwise the new thread is not current and its loop exits at once.
	 */
	public boolean start()
	{
		synchronized (_threadActiveLock)
		{
			if (_threadActive)
			{
				return false;
			}
			_threadActive = true;
		}

		//Asynchronously generate audio at designated packet time regardless of captured packet time.
		AudioMixer mixer = this;
		// Any exception from loop is logged, the mixer is marked stopped and the thread ends.
		ManagedThread managedThread = new ManagedThread(new SingleAction<ManagedThread>()
			{
				@Override
				public void invoke(ManagedThread thread)
				{
					try
					{
						mixer.loop(thread);
					}
					catch (Exception ex)
					{
						AppLog.error(StringUtils.concat("Audio mixer loop failed: ", String.valueOf(ex)));
						synchronized (mixer._threadActiveLock)
						{
							if (mixer._loopThread == thread)
							{
								mixer._threadActive = false;
								mixer._loopThread = null;
							}
						}
					}
				}
			}
		);
		synchronized (_threadActiveLock)
		{
			if (_threadActive)
			{
				_loopThread = managedThread;
			}
		}
		managedThread.start(true);

		managedThread.startThread();

		AppLog.info("Started audio mixer.");

		return true;
	}

	/**
	 * Returns without waiting for the loop; the loop sees the cleared flag only after its current
	 * pass and sleep.
	 */
	public boolean stop()
	{
		synchronized (_threadActiveLock)
		{
			if (!_threadActive)
			{
				return false;
			}
			_threadActive = false;
		}

		AppLog.info("Stopped audio mixer.");
		return true;
	}

}
