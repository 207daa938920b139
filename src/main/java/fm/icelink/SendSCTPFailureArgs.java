package fm.icelink;

/**
 * The state handed to the OnFailure callback of a send request.
 */
public class SendSCTPFailureArgs extends BaseLinkArgs
{
	private Stream _stream;
	private int _channelIndex;
	private SCTPMessage _message;
	private Exception _exception;

	/**
	 * The exception that caused the failure.
	 */
	public Exception getException()
	{
		return _exception;
	}

	void setException(Exception value)
	{
		_exception = value;
	}

	void setStream(Stream value)
	{
		_stream = value;
	}

	void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

	void setMessage(SCTPMessage value)
	{
		_message = value;
	}
}
