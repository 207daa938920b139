package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * A STUN bind from one host candidate against a list of servers, tried in order from the first.
 */
class ICEServerBindArgs extends StateBase
{
    private ICEUdpHostCandidate _hostCandidate;
    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private TransportAddress[] _serverAddresses;
    public TransportAddress[] getServerAddresses() { return _serverAddresses; }

    private int _index;
    public int getIndex() { return _index; }
    public void setIndex(int value) { _index = value; }

    /**
     * The server being tried now.
     */
    public TransportAddress getServerAddress() { return _serverAddresses[_index]; }

    private SingleAction<ICEServerBindCompleteArgs> _onComplete;
    public SingleAction<ICEServerBindCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICEServerBindCompleteArgs> value) { _onComplete = value; }

    private SingleAction<ICEServerBindFailureArgs> _onFailure;
    public SingleAction<ICEServerBindFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(SingleAction<ICEServerBindFailureArgs> value) { _onFailure = value; }

    private SingleAction<ICEServerBindSuccessArgs> _onSuccess;
    public SingleAction<ICEServerBindSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(SingleAction<ICEServerBindSuccessArgs> value) { _onSuccess = value; }

    public ICEServerBindArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses)
    {
        _hostCandidate = hostCandidate;
        _serverAddresses = serverAddresses;
    }
}
