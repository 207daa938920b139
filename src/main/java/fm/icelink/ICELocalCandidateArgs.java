package fm.icelink;

/**
 * A local candidate held back until the peer is ready for it.
 */
class ICELocalCandidateArgs
{
    private ICECandidate _candidate;
    public ICECandidate getCandidate() { return _candidate; }
    void setCandidate(ICECandidate value) { _candidate = value; }
}
