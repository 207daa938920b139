package app.core;

import fm.SingleAction;

final class SignalEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not SignalEvents throw ClassCastException; dispatcher exceptions are
        // swallowed silently.
        final SignalEvent tp = (SignalEvent)p;
        this.handle(tp);
    }

    public void handle(final SignalEvent se)
    {
        try
        {
            Dispatcher.handleSignalEvent(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
