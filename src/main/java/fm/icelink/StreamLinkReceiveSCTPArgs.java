package fm.icelink;

/**
 * Arguments passed to a stream's link SCTP receive event.
 */
public class StreamLinkReceiveSCTPArgs extends BaseLinkArgs
{
    private Stream _stream;

    public Stream getStream() {
        return _stream;
    }

    void setStream(Stream value) {
        _stream = value;
    }

    private int _streamIndex;

    public int getStreamIndex() {
        return _streamIndex;
    }

    void setStreamIndex(int value) {
        _streamIndex = value;
    }

    private SCTPMessage _message;

    public SCTPMessage getMessage() {
        return _message;
    }

    void setMessage(SCTPMessage value) {
        _message = value;
    }

    private int _channelIndex;

    public int getChannelIndex() {
        return _channelIndex;
    }

    void setChannelIndex(int value) {
        _channelIndex = value;
    }

    public StreamLinkReceiveSCTPArgs() {
    }
}
