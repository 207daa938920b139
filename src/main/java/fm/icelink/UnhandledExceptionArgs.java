package fm.icelink;

/**
 * Arguments for an unhandled exception event. A handler sets Handled to keep the exception from
 * being reported.
 */
public class UnhandledExceptionArgs
{
    private Exception _exception;

    /**
     * Gets the unhandled exception.
     */
    public Exception getException() {
        return _exception;
    }

    public void setException(Exception value) {
        _exception = value;
    }

    private boolean _handled;

    /**
     * Gets whether a handler has dealt with the exception.
     */
    public boolean getHandled() {
        return _handled;
    }

    public void setHandled(boolean value) {
        _handled = value;
    }

    public UnhandledExceptionArgs() {
    }
}
