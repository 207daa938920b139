package fm.icelink.webrtc;

/**
 * Arguments for the audio capture provider disconnected event.
 */
public class AudioCaptureDisconnectedArgs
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
