package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * A STUN response for a message broker to send once, the TURN server to relay it through (if any)
 * and the callbacks for its outcome.
 */
class ICESendResponseArgs extends StateBase
{
    private STUNMessage _response;
    public STUNMessage getResponse() { return _response; }

    private TransportAddress _address;
    public TransportAddress getAddress() { return _address; }

    private TransportAddress _turnRelay;
    public TransportAddress getTurnRelay() { return _turnRelay; }
    public void setTurnRelay(TransportAddress value) { _turnRelay = value; }

    private SingleAction<ICESendResponseCompleteArgs> _onComplete;
    public SingleAction<ICESendResponseCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICESendResponseCompleteArgs> value) { _onComplete = value; }

    private SingleAction<ICESendResponseFailureArgs> _onFailure;
    public SingleAction<ICESendResponseFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(SingleAction<ICESendResponseFailureArgs> value) { _onFailure = value; }

    private SingleAction<ICESendResponseSuccessArgs> _onSuccess;
    public SingleAction<ICESendResponseSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(SingleAction<ICESendResponseSuccessArgs> value) { _onSuccess = value; }

    public ICESendResponseArgs(STUNMessage response, TransportAddress address)
    {
        _response = response;
        _address = address;
    }
}
