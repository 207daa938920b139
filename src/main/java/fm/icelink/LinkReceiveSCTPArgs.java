package fm.icelink;

/**
 * Arguments passed to a link SCTP receive event.
 */
public class LinkReceiveSCTPArgs extends BaseLinkArgs
{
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

    public LinkReceiveSCTPArgs() {
    }
}
