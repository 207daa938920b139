package fm.icelink;

/**
 * Raised when a valid response to a request arrived.
 */
class ICESendRequestSuccessArgs extends ICESendRequestCompleteArgs
{
    private STUNMessage _response;
    public STUNMessage getResponse() { return _response; }
    void setResponse(STUNMessage value) { _response = value; }

    private TransportAddress _remoteAddress;
    public TransportAddress getRemoteAddress() { return _remoteAddress; }
    void setRemoteAddress(TransportAddress value) { _remoteAddress = value; }

    /**
     * Packets the socket dropped since the previous delivery, because too many waited to be
     * handled.
     */
    private int _discardedPacketCount;
    public int getDiscardedPacketCount() { return _discardedPacketCount; }
    void setDiscardedPacketCount(int value) { _discardedPacketCount = value; }
}
