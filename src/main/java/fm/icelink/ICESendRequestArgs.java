package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * A STUN request for a message broker to send, with its retransmission count and limit, the TURN
 * server to relay it through (if any) and the callbacks for its outcome.
 */
class ICESendRequestArgs extends StateBase
{
    private STUNMessage _request;
    public STUNMessage getRequest() { return _request; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }

    private int _attempt;
    public int getAttempt() { return _attempt; }
    public void setAttempt(int value) { _attempt = value; }

    /**
     * Zero or less retransmits without limit.
     */
    private int _maxAttempts;
    public int getMaxAttempts() { return _maxAttempts; }
    public void setMaxAttempts(int value) { _maxAttempts = value; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    private SingleAction<ICESendRequestBeforeSendArgs> _onBeforeSend;
    public SingleAction<ICESendRequestBeforeSendArgs> getOnBeforeSend() { return _onBeforeSend; }
    public void setOnBeforeSend(SingleAction<ICESendRequestBeforeSendArgs> value) { _onBeforeSend = value; }

    private SingleAction<ICESendRequestCompleteArgs> _onComplete;
    public SingleAction<ICESendRequestCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICESendRequestCompleteArgs> value) { _onComplete = value; }

    private SingleAction<ICESendRequestFailureArgs> _onFailure;
    public SingleAction<ICESendRequestFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(SingleAction<ICESendRequestFailureArgs> value) { _onFailure = value; }

    private SingleAction<ICESendRequestSuccessArgs> _onSuccess;
    public SingleAction<ICESendRequestSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(SingleAction<ICESendRequestSuccessArgs> value) { _onSuccess = value; }

    public ICESendRequestArgs(STUNMessage request, TransportAddress address)
    {
        _request = request;
        _address = address;
    }
}
