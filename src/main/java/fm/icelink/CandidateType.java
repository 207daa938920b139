package fm.icelink;

/**
 * The kind of a candidate, as the link reports it: private (host), public (server or peer
 * reflexive) or relay.
 */
public enum CandidateType
{
    Private,
    Public,
    Relay
}
