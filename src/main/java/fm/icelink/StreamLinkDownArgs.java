package fm.icelink;

/**
 * Arguments passed to a stream's link down event.
 */
public class StreamLinkDownArgs extends BaseLinkArgs
{
    private Stream _stream;

    public Stream getStream() {
        return _stream;
    }

    void setStream(Stream value) {
        _stream = value;
    }

    private int _streamIndex;

    public int getStreamIndex() {
        return _streamIndex;
    }

    void setStreamIndex(int value) {
        _streamIndex = value;
    }

    private Exception _exception;

    public Exception getException() {
        return _exception;
    }

    void setException(Exception value) {
        _exception = value;
    }

    private boolean _timedOut;

    public boolean getTimedOut() {
        return _timedOut;
    }

    void setTimedOut(boolean value) {
        _timedOut = value;
    }

    private boolean _isSwitchingRoles;

    public boolean getIsSwitchingRoles() {
        return _isSwitchingRoles;
    }

    void setIsSwitchingRoles(boolean value) {
        _isSwitchingRoles = value;
    }

    private boolean _deadStreamDetected;

    public boolean getDeadStreamDetected() {
        return _deadStreamDetected;
    }

    void setDeadStreamDetected(boolean value) {
        _deadStreamDetected = value;
    }

    private boolean _relayFailureDetected;

    public boolean getRelayFailureDetected() {
        return _relayFailureDetected;
    }

    void setRelayFailureDetected(boolean value) {
        _relayFailureDetected = value;
    }

    private boolean _newOfferReceived;

    public boolean getNewOfferReceived() {
        return _newOfferReceived;
    }

    void setNewOfferReceived(boolean value) {
        _newOfferReceived = value;
    }

    public StreamLinkDownArgs() {
    }
}
