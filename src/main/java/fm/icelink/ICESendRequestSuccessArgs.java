package fm.icelink;

import app.core.StateBase;

/**
 * Raised when a valid response to a request arrived.
 */
class ICESendRequestSuccessArgs extends StateBase
{
    private ICEMessageBroker _messageBroker;
    public ICEMessageBroker getMessageBroker() { return _messageBroker; }
    void setMessageBroker(ICEMessageBroker value) { _messageBroker = value; }

    private STUNMessage _request;
    public STUNMessage getRequest() { return _request; }
    void setRequest(STUNMessage value) { _request = value; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }
    void setAddress(TransportAddress value) { _address = value; }

    private int _attempt;
    public int getAttempt() { return _attempt; }
    void setAttempt(int value) { _attempt = value; }

    private int _maxAttempts;
    public int getMaxAttempts() { return _maxAttempts; }
    void setMaxAttempts(int value) { _maxAttempts = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    void setTurnRelay(TransportAddress value) { _turnRelay = value; }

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
