package fm.icelink;

import app.core.StateBase;

/**
 * Represents the state that will be associated with a start success event.
 */
public class StartSuccessArgs extends StateBase
{   

    /**
     * Null until setSignalProvider is called, since no constructor sets it.
     */
    private SignalProvider _signalProvider;

    /**
     * The signal provider that was started.
     */
    public SignalProvider getSignalProvider()
    {
        return _signalProvider;   
    }

    /**
     * The signal provider that was started.
     * @param value The signal provider that was started.
     */
    public void setSignalProvider(SignalProvider value)
    {
        _signalProvider = value;
    }

}
