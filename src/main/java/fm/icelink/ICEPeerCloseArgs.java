package fm.icelink;

/**
 * A peer close held back until ICE processing concludes.
 */
class ICEPeerCloseArgs
{
    private String _reason;
    public String getReason() { return _reason; }
    void setReason(String value) { _reason = value; }
}
