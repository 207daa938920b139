package app.core;

import fm.SingleAction;

final class IceEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not IceEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final IceEvent tp = (IceEvent)p;
        this.handle(tp);
    }

    public void handle(final IceEvent ie)
    {
        try
        {
            Dispatcher.handleIceEvent(ie);
        }
        catch (Exception ignore)
        {
        }
    }
}
