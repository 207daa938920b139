package fm.icelink;

/**
 * The state handed to the OnComplete callback of a send request, after its success or failure callback.
 */
public class SendSCTPCompleteArgs extends BaseLinkArgs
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
