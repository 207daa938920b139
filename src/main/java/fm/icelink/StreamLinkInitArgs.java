package fm.icelink;

/**
 * Arguments passed to a stream's link init event.
 */
public class StreamLinkInitArgs extends BaseLinkArgs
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

    private boolean _initiator;

    public boolean getInitiator() {
        return _initiator;
    }

    void setInitiator(boolean value) {
        _initiator = value;
    }

    public StreamLinkInitArgs() {
    }
}
