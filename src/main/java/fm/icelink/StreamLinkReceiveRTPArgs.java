package fm.icelink;

/**
 * Arguments passed to a stream's link RTP receive event.
 */
public class StreamLinkReceiveRTPArgs extends BaseLinkArgs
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

    private RTPPacket _packet;

    public RTPPacket getPacket() {
        return _packet;
    }

    void setPacket(RTPPacket value) {
        _packet = value;
    }

    private StreamFormat _streamFormat;

    public StreamFormat getStreamFormat() {
        return _streamFormat;
    }

    void setStreamFormat(StreamFormat value) {
        _streamFormat = value;
    }

    public StreamLinkReceiveRTPArgs() {
    }
}
