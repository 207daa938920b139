package fm.icelink;

/**
 * An SCTP message from the peer, held back with its channel and stream until ICE processing
 * concludes.
 */
class ICEPeerSCTPMessageArgs
{
    private SCTPMessage _message;
    public SCTPMessage getMessage() { return _message; }
    void setMessage(SCTPMessage value) { _message = value; }

    private int _channelIndex;
    public int getChannelIndex() { return _channelIndex; }
    void setChannelIndex(int value) { _channelIndex = value; }

    private ICEMediaStream _mediaStream;
    public ICEMediaStream getMediaStream() { return _mediaStream; }
    void setMediaStream(ICEMediaStream value) { _mediaStream = value; }
}
