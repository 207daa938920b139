package app.core;

import fm.SingleAction;

final class SocketEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not SocketEvents throw ClassCastException; dispatcher exceptions are
        // swallowed silently.
        final SocketEvent tp = (SocketEvent)p;
        this.handle(tp);
    }

    public void handle(final SocketEvent se)
    {
        try
        {
            Dispatcher.handleSocketEvent(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
