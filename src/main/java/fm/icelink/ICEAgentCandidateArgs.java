package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent candidate arguments.
 */
class ICEAgentCandidateArgs extends StateBase {

    private Candidate _candidate;
    /**
     * Get the ICE candidate entry.
     */
    public Candidate getCandidate() { return _candidate; }

    /**
     * Initializes a new instance of {@code ICEAgentCandidateArgs}.
     */
    public ICEAgentCandidateArgs() {
    }
    /**
     * Sets the ICE candidate entry.
     */
    void setCandidate(Candidate candidate) {
        _candidate = candidate;
    }
}
