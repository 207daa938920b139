package fm.icelink;

/**
 * Arguments passed to a link candidate event: a local candidate to signal to the peer.
 */
public class LinkCandidateArgs extends BaseLinkArgs
{
    private Candidate _candidate;

    public Candidate getCandidate() {
        return _candidate;
    }

    void setCandidate(Candidate value) {
        _candidate = value;
    }

    public LinkCandidateArgs() {
    }
}
