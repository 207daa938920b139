/*
 * Holds the details of one received SCTP message: the message, the media stream it came in on, and
 * its channel, media and stream indexes. The setters are package-private, so only code in
 * fm.icelink fills in an instance, and readers use the public getters.
 */
package fm.icelink;

import app.core.StateBase;

class ICEAgentReceiveSCTPArgs extends StateBase
{
    private int _channelIndex;

	public int getChannelIndex()
	{
        return _channelIndex;
	}

	void setChannelIndex(int value)
	{
		_channelIndex = value;
	}

    private int _mediaIndex;

	public int getMediaIndex()
	{
        return _mediaIndex;
	}

	void setMediaIndex(int value)
	{
		_mediaIndex = value;
	}

    private ICEMediaStream _mediaStream;

	public ICEMediaStream getMediaStream()
	{
        return _mediaStream;
	}

	void setMediaStream(ICEMediaStream value)
	{
		_mediaStream = value;
	}

    private SCTPMessage _message;

	public SCTPMessage getMessage()
	{
        return _message;
	}

	void setMessage(SCTPMessage value)
	{
		_message = value;
	}

    private int _streamIndex;

	public int getStreamIndex()
	{
        return _streamIndex;
	}

	void setStreamIndex(int value)
	{
		_streamIndex = value;
	}
	
	public ICEAgentReceiveSCTPArgs() {}
}
