package fm.icelink;

/**
 * Arguments passed to a stream's link up event.
 */
public class StreamLinkUpArgs extends BaseLinkArgs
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

    private Stream[] _negotiatedStreams;

    public Stream[] getNegotiatedStreams() {
        return _negotiatedStreams;
    }

    void setNegotiatedStreams(Stream[] value) {
        _negotiatedStreams = value;
    }

    private Stream _negotiatedStream;

    public Stream getNegotiatedStream() {
        return _negotiatedStream;
    }

    void setNegotiatedStream(Stream value) {
        _negotiatedStream = value;
    }

    public StreamLinkUpArgs() {
    }
}
