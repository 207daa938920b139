package fm.icelink.webrtc;

/**
 * Arguments for the audio capture provider muted event.
 */
public class AudioCaptureMutedArgs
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
