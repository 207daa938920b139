package fm.icelink;

/**
 * Raised when a TURN allocate gave a host candidate its server-reflexive and relayed candidates.
 */
class ICEServerAllocateSuccessArgs extends ICEServerAllocateCompleteArgs
{
    private ICEUdpServerReflexiveCandidate _serverReflexiveCandidate;
    public ICEUdpServerReflexiveCandidate getServerReflexiveCandidate() { return _serverReflexiveCandidate; }
    void setServerReflexiveCandidate(ICEUdpServerReflexiveCandidate value) { _serverReflexiveCandidate = value; }

    private ICEUdpRelayedCandidate _relayedCandidate;
    public ICEUdpRelayedCandidate getRelayedCandidate() { return _relayedCandidate; }
    void setRelayedCandidate(ICEUdpRelayedCandidate value) { _relayedCandidate = value; }
}
