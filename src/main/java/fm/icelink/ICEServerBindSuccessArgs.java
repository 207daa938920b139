package fm.icelink;

import app.core.StateBase;

/**
 * Raised when a STUN bind found the server-reflexive address of a host candidate.
 */
class ICEServerBindSuccessArgs extends StateBase
{
    private TransportAddress _serverAddress;
    public TransportAddress getServerAddress() { return _serverAddress; }
    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    private ICEUdpHostCandidate _hostCandidate;
    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }
    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    private ICEMediaStream _mediaStream;
    public ICEMediaStream getMediaStream() { return _mediaStream; }
    void setMediaStream(ICEMediaStream value) { _mediaStream = value; }

    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;
    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() { return _serverReflexiveCandidate; }
    void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value) { _serverReflexiveCandidate = value; }
}
