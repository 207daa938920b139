package fm.icelink;

import app.core.StateBase;

/**
 * Represents the state that will be associated with a stop success event.
 */
public class StopSuccessArgs extends StateBase
{   

    /**
     * Null until setSignalProvider is called, since no constructor sets it.
     */
    private SignalProvider _signalProvider;

    /**
     * The signal provider that was stopped.
     */
    public SignalProvider getSignalProvider()
    {
        return _signalProvider;   
    }

    /**
     * The signal provider that was stopped.
     * @param value The signal provider that was stopped.
     */
    public void setSignalProvider(SignalProvider value)
    {
        _signalProvider = value;
    }

}
