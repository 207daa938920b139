package fm.icelink.webrtc;

/**
 * Arguments for the video capture provider preview muted event.
 */
public class VideoCapturePreviewMutedArgs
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
