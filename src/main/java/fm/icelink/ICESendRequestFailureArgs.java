package fm.icelink;

/**
 * Raised when a request failed: it timed out, could not be sent, was stopped before sending, or
 * was answered with an error.
 */
class ICESendRequestFailureArgs extends ICESendRequestCompleteArgs
{
    private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { _exception = value; }

    /**
     * True when the request was stopped before it was sent.
     */
    private boolean _stopped;
    public boolean getStopped() { return _stopped; }
    void setStopped(boolean value) { _stopped = value; }
}
