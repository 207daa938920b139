package fm.icelink;

import app.core.StateBase;

/**
 * Represents the state that will be associated with a start failure event.
 */
public class StartFailureArgs extends StateBase
{   

    /**
     * Null until setException is called. Nothing here requires the exception and the provider to
     * be set together.
     */
    private Exception _exception;

    /**
     * The exception that caused the failure.
     */
    public Exception getException()
    {
        return _exception;   
    }

    private SignalProvider _signalProvider;

    /**
     * The signal provider that failed.
     */
    public SignalProvider getSignalProvider()
    {
        return _signalProvider;   
    }

    /**
     * The exception that caused the failure.
     * @param value The exception that caused the failure.
     */
    public void setException(Exception value)
    {
        _exception = value;
    }

    /**
     * The signal provider that failed.
     * @param value The signal provider that failed.
     */
    public void setSignalProvider(SignalProvider value)
    {
        _signalProvider = value;
    }

}
