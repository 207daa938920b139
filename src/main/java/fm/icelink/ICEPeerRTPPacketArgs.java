package fm.icelink;

/**
 * An RTP packet from the peer, held back with its format and stream until ICE processing concludes.
 */
class ICEPeerRTPPacketArgs
{
    private RTPPacket _packet;
    public RTPPacket getPacket() { return _packet; }
    void setPacket(RTPPacket value) { _packet = value; }

    private ICECandidate _localCandidate;
    public ICECandidate getLocalCandidate() { return _localCandidate; }
    void setLocalCandidate(ICECandidate value) { _localCandidate = value; }

    private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { _remoteAddress = value; }

    private ICEMediaFormat _mediaFormat;
    public ICEMediaFormat getMediaFormat() { return _mediaFormat; }
    void setMediaFormat(ICEMediaFormat value) { _mediaFormat = value; }

    private ICEMediaStream _mediaStream;
    public ICEMediaStream getMediaStream() { return _mediaStream; }
    void setMediaStream(ICEMediaStream value) { _mediaStream = value; }
}
