package fm.icelink;

import app.core.StateBase;

/**
 * Arguments a SignalProvider receives to send a local candidate to a peer.
 */
public class SendCandidateArgs extends StateBase
{
    private Candidate _candidate;

    /**
     * Gets the candidate to send.
     */
    public Candidate getCandidate() {
        return _candidate;
    }

    void setCandidate(Candidate value) {
        _candidate = value;
    }

    private String _peerId;

    /**
     * Gets the ID of the peer to send to.
     */
    public String getPeerId() {
        return _peerId;
    }

    void setPeerId(String value) {
        _peerId = value;
    }

    private Object _peerState;

    /**
     * Gets the state of the peer to send to.
     */
    public Object getPeerState() {
        return _peerState;
    }

    void setPeerState(Object value) {
        _peerState = value;
    }

    public SendCandidateArgs() {
    }
}
