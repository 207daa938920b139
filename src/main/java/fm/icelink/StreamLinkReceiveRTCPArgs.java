package fm.icelink;

/**
 * Arguments passed to a stream's link RTCP receive event.
 */
public class StreamLinkReceiveRTCPArgs extends BaseLinkArgs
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

    private RTCPPacket[] _packets;

    public RTCPPacket[] getPackets() {
        return _packets;
    }

    void setPackets(RTCPPacket[] value) {
        _packets = value;
    }

    public StreamLinkReceiveRTCPArgs() {
    }
}
