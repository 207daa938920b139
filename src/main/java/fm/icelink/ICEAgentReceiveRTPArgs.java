package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent receive RTP arguments.
 */
class ICEAgentReceiveRTPArgs extends StateBase 
{
    private ICEMediaFormat _mediaFormat;
    /**
     * Get the media format.
     */
    public ICEMediaFormat getMediaFormat() { return _mediaFormat; }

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

    private RTPPacket _packet;
    /**
     * Get the RTP packet.
     */
    public RTPPacket getPacket() { return _packet; }

    private int _streamIndex;
    /**
     * Get the stream index.
     */
    public int getStreamIndex() { return _streamIndex; }

    /**
     * Initializes a new instance of {@code ICEAgentReceiveRTPArgs}.
     */
    public ICEAgentReceiveRTPArgs() {
    }
    /**
     * Sets the media format.
     */
    void setMediaFormat(ICEMediaFormat mediaFormat) {
        _mediaFormat = mediaFormat;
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
     * Sets the RTP packet.
     */
    void setPacket(RTPPacket packet) {
        _packet = packet;
    }
    /**
     * Sets the stream index.
     */
    void setStreamIndex(int streamIndex) {
        _streamIndex = streamIndex;
    }
}
