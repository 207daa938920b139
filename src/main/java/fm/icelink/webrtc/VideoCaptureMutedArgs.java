package fm.icelink.webrtc;

/**
 * Arguments for the video capture provider muted event.
 */
public class VideoCaptureMutedArgs
{
	private VideoCaptureProvider _captureProvider;

	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}
}
