package fm.icelink;

import app.core.StateBase;

/**
 * Arguments a SignalProvider raises when a peer's candidate arrives.
 */
public class ReceiveCandidateArgs extends StateBase
{
    private Candidate _candidate;

    /**
     * Gets the candidate received.
     */
    public Candidate getCandidate() {
        return _candidate;
    }

    private String _peerId;

    /**
     * Gets the ID of the peer that sent the candidate.
     */
    public String getPeerId() {
        return _peerId;
    }

    /**
     * @param candidate The candidate received.
     * @param peerId The ID of the peer that sent it.
     */
    public ReceiveCandidateArgs(Candidate candidate, String peerId) {
        _candidate = candidate;
        _peerId = peerId;
    }
}
