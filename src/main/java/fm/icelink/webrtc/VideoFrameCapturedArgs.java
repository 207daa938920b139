package fm.icelink.webrtc;

/**
 * Arguments for the video frame captured event. Null peer IDs send the frame to every peer.
 */
public class VideoFrameCapturedArgs
{
	private VideoCaptureProvider _captureProvider;
	private VideoBuffer _buffer;
	private String[] _peerIds;

	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(VideoCaptureProvider value)
	{
		_captureProvider = value;
	}

	public VideoBuffer getBuffer()
	{
		return _buffer;
	}

	public void setBuffer(VideoBuffer value)
	{
		_buffer = value;
	}

	public String[] getPeerIds()
	{
		return _peerIds;
	}

	public void setPeerIds(String[] value)
	{
		_peerIds = value;
	}
}
