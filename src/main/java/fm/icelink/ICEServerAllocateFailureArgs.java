package fm.icelink;

/**
 * Raised when a TURN allocate failed on every server it could try.
 */
class ICEServerAllocateFailureArgs extends ICEServerAllocateCompleteArgs
{
    private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { _exception = value; }
}
