package fm.icelink.webrtc;

/**
 * Arguments for the audio capture provider unmuted event.
 */
public class AudioCaptureUnmutedArgs
{
	private AudioCaptureProvider _captureProvider;

	public AudioCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(AudioCaptureProvider value)
	{
		_captureProvider = value;
	}
}
