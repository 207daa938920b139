package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent receive RTCP arguments.
 */
class ICEAgentReceiveRTCPArgs extends StateBase 
{
    private int _mediaIndex;
    /**
     * Get the media index.
     */
    public int getMediaIndex() { return _mediaIndex; }

    private ICEMediaStream _mediaStream;
    /**
     * Get the media stream.
     */
    public ICEMediaStream getMediaStream() { return _mediaStream; }

    private RTCPPacket[] _packets;
    /**
     * Get the RTCP packets.
     */
    public RTCPPacket[] getPackets() { return _packets; }

    private int _streamIndex;
    /**
     * Get the stream index.
     */
    public int getStreamIndex() { return _streamIndex; }

    /**
     * Initializes a new instance of {@code ICEAgentReceiveRTCPArgs}.
     */
    public ICEAgentReceiveRTCPArgs() {
    }
    /**
     * Sets the media index.
     */
    void setMediaIndex(int mediaIndex) {
        _mediaIndex = mediaIndex;
    }
    /**
     * Sets the media stream.
     */
    void setMediaStream(ICEMediaStream mediaStream) {
        _mediaStream = mediaStream;
    }
    /**
     * Sets the RTCP packets.
     */
    void setPackets(RTCPPacket[] packets) {
        _packets = packets;
    }
    /**
     * Sets the stream index.
     */
    void setStreamIndex(int streamIndex) {
        _streamIndex = streamIndex;
    }
}
