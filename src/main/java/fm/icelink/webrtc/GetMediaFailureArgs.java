package fm.icelink.webrtc;

/**
 * Arguments for a failed UserMedia.getMedia call.
 */
public class GetMediaFailureArgs extends BaseMediaArgs
{
	private Exception _exception;

	public Exception getException()
	{
		return _exception;
	}

	public void setException(Exception value)
	{
		_exception = value;
	}
}
