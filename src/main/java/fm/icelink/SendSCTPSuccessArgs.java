package fm.icelink;

/**
 * The state handed to the OnSuccess callback of a send request.
 */
public class SendSCTPSuccessArgs extends BaseLinkArgs
{
	private Stream _stream;
	private int _channelIndex;
	private SCTPMessage _message;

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
