package fm.icelink;

/**
 * The check state of a candidate pair (RFC 5245 5.7.4).
 */
enum ICECandidatePairState
{
    Waiting,
    InProgress,
    Succeeded,
    Failed
}
