package fm.icelink.webrtc;

/**
 * Arguments for the audio frame captured event. Null peer IDs send the frame to every peer.
 */
public class AudioFrameCapturedArgs
{
	private AudioCaptureProvider _captureProvider;
	private AudioBuffer _buffer;
	private String[] _peerIds;

	public AudioCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(AudioCaptureProvider value)
	{
		_captureProvider = value;
	}

	public AudioBuffer getBuffer()
	{
		return _buffer;
	}

	public void setBuffer(AudioBuffer value)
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
