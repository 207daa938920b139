package fm.icelink;

/**
 * Arguments passed to a link RTCP receive event.
 */
public class LinkReceiveRTCPArgs extends BaseLinkArgs
{
    private RTCPPacket[] _packets;

    public RTCPPacket[] getPackets() {
        return _packets;
    }

    void setPackets(RTCPPacket[] value) {
        _packets = value;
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

    public LinkReceiveRTCPArgs() {
    }
}
