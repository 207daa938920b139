package fm.icelink;

import app.core.StateBase;

/**
 * Raised just before a request is sent. Setting cancel stops the send without any other callback.
 */
class ICESendRequestBeforeSendArgs extends StateBase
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

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    private boolean _cancel;
    public boolean getCancel() { return _cancel; }
    public void setCancel(boolean value) { _cancel = value; }
}
