package fm.icelink.webrtc;

/**
 * Arguments for a successful LocalMediaStream.start call.
 */
public class LocalStartSuccessArgs extends BaseMediaArgs
{
	private LocalMediaStream _localStream;

	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}

	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}
}
