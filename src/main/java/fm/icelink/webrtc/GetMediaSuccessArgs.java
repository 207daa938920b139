package fm.icelink.webrtc;

/**
 * Arguments for a successful UserMedia.getMedia call: the started local stream, its preview control and the device labels.
 */
public class GetMediaSuccessArgs extends BaseMediaArgs
{
	private LocalMediaStream _localStream;
	private Object _localVideoControl;
	private String _audioDeviceLabel;
	private String _videoDeviceLabel;

	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}

	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}

	public Object getLocalVideoControl()
	{
		return _localVideoControl;
	}

	public void setLocalVideoControl(Object value)
	{
		_localVideoControl = value;
	}

	public String getAudioDeviceLabel()
	{
		return _audioDeviceLabel;
	}

	public void setAudioDeviceLabel(String value)
	{
		_audioDeviceLabel = value;
	}

	public String getVideoDeviceLabel()
	{
		return _videoDeviceLabel;
	}

	public void setVideoDeviceLabel(String value)
	{
		_videoDeviceLabel = value;
	}
}
