package fm.icelink;

/**
 * RTCP packets from the peer, held back with their stream until ICE processing concludes.
 */
class ICEPeerRTCPPacketsArgs
{
    private RTCPPacket[] _packets;
    public RTCPPacket[] getPackets() { return _packets; }
    void setPackets(RTCPPacket[] value) { _packets = value; }

    private ICECandidate _localCandidate;
    public ICECandidate getLocalCandidate() { return _localCandidate; }
    void setLocalCandidate(ICECandidate value) { _localCandidate = value; }

    private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { _remoteAddress = value; }

    private ICEMediaStream _mediaStream;
    public ICEMediaStream getMediaStream() { return _mediaStream; }
    void setMediaStream(ICEMediaStream value) { _mediaStream = value; }
}
