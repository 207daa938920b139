package fm.icelink.webrtc;

/**
 * Arguments for a failed LocalMediaStream.start call.
 */
public class LocalStartFailureArgs extends BaseMediaArgs
{
	private LocalMediaStream _localStream;
	private Exception _exception;

	public LocalMediaStream getLocalStream()
	{
		return _localStream;
	}

	public void setLocalStream(LocalMediaStream value)
	{
		_localStream = value;
	}

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
