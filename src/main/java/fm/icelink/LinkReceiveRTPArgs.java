package fm.icelink;

/**
 * Arguments passed to a link RTP receive event.
 */
public class LinkReceiveRTPArgs extends BaseLinkArgs
{
    private RTPPacket _packet;

    public RTPPacket getPacket() {
        return _packet;
    }

    void setPacket(RTPPacket value) {
        _packet = value;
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

    private StreamFormat _streamFormat;

    public StreamFormat getStreamFormat() {
        return _streamFormat;
    }

    void setStreamFormat(StreamFormat value) {
        _streamFormat = value;
    }

    public LinkReceiveRTPArgs() {
    }
}
