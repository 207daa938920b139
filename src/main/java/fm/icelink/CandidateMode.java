package fm.icelink;

/**
 * When candidates are signalled: early, written into the offer or answer, or late, each sent on
 * its own as it is found.
 */
public enum CandidateMode
{
    Early,
    Late
}
