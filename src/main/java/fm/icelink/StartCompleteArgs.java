package fm.icelink;

import app.core.StateBase;

/**
 * Represents the state that will be associated with a start complete event.
 */
public class StartCompleteArgs extends StateBase
{   

    /**
     * Null until setSignalProvider is called, since no constructor sets it.
     */
    private SignalProvider _signalProvider;

    /**
     * The signal provider whose start completed.
     */
    public SignalProvider getSignalProvider()
    {
        return _signalProvider;   
    }

    /**
     * The signal provider whose start completed.
     * @param value The signal provider whose start completed.
     */
    public void setSignalProvider(SignalProvider value)
    {
        _signalProvider = value;
    }

}
