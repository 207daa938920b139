package fm.icelink;

import fm.SingleAction;

import app.core.StateBase;

/**
 * A TURN allocate from one host candidate against a list of servers, tried in order from the
 * first. The credential arrays line up with the server list.
 */
class ICEServerAllocateArgs extends StateBase
{
    private ICEUdpHostCandidate _hostCandidate;
    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }

    private TransportAddress[] _serverAddresses;
    public TransportAddress[] getServerAddresses() { return _serverAddresses; }

    private String[] _usernames;
    private String[] _realms;
    private String[] _passwords;

    private int _index;
    public int getIndex() { return _index; }
    public void setIndex(int value) { _index = value; }

    /**
     * The server being tried now, and its credentials.
     */
    public TransportAddress getServerAddress() { return _serverAddresses[_index]; }
    public String getUsername() { return _usernames[_index]; }
    public String getRealm() { return _realms[_index]; }
    public String getPassword() { return _passwords[_index]; }

    private SingleAction<ICEServerAllocateCompleteArgs> _onComplete;
    public SingleAction<ICEServerAllocateCompleteArgs> getOnComplete() { return _onComplete; }
    public void setOnComplete(SingleAction<ICEServerAllocateCompleteArgs> value) { _onComplete = value; }

    private SingleAction<ICEServerAllocateFailureArgs> _onFailure;
    public SingleAction<ICEServerAllocateFailureArgs> getOnFailure() { return _onFailure; }
    public void setOnFailure(SingleAction<ICEServerAllocateFailureArgs> value) { _onFailure = value; }

    private SingleAction<ICEServerAllocateSuccessArgs> _onSuccess;
    public SingleAction<ICEServerAllocateSuccessArgs> getOnSuccess() { return _onSuccess; }
    public void setOnSuccess(SingleAction<ICEServerAllocateSuccessArgs> value) { _onSuccess = value; }

    public ICEServerAllocateArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses, String[] usernames, String[] realms, String[] passwords)
    {
        _hostCandidate = hostCandidate;
        _serverAddresses = serverAddresses;
        _usernames = usernames;
        _realms = realms;
        _passwords = passwords;
    }
}
