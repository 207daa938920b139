package app.core;

/**
 * The call's audio processing at one format (CallManager starts it with the Opus registration's
 * 48000 Hz, 2 channels). Callers only create and start it; start records that it runs and logs
 * the format.
 */
public class AudioProcessor
{
	private final int _sampleRate;
	private final int _channels;
	private boolean _started;

	public AudioProcessor(int sampleRate, int channels)
	{
		_sampleRate = sampleRate;
		_channels = channels;
	}

	/** Starting again does nothing. */
	public void start()
	{
		if (_started)
		{
			return;
		}
		_started = true;
		AppLog.info(StringUtils.format("Audio processing started at {0}Hz, {1} channel(s).", IntegerFormatter.integerToString(_sampleRate), IntegerFormatter.integerToString(_channels)));
	}
}
