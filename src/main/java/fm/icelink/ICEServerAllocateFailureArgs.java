package fm.icelink;

import app.core.StateBase;

/**
 * Raised when a TURN allocate failed on every server it could try.
 */
class ICEServerAllocateFailureArgs extends StateBase
{
    private TransportAddress _serverAddress;
    public TransportAddress getServerAddress() { return _serverAddress; }
    void setServerAddress(TransportAddress value) { _serverAddress = value; }

    private ICEUdpHostCandidate _hostCandidate;
    public ICEUdpHostCandidate getHostCandidate() { return _hostCandidate; }
    void setHostCandidate(ICEUdpHostCandidate value) { _hostCandidate = value; }

    private String _username;
    public String getUsername() { return _username; }
    void setUsername(String value) { _username = value; }

    private String _realm;
    public String getRealm() { return _realm; }
    void setRealm(String value) { _realm = value; }

    private String _password;
    public String getPassword() { return _password; }
    void setPassword(String value) { _password = value; }

    private ICEMediaStream _mediaStream;
    public ICEMediaStream getMediaStream() { return _mediaStream; }
    void setMediaStream(ICEMediaStream value) { _mediaStream = value; }

    private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { _exception = value; }
}
