package app.core;

import fm.SingleAction;

final class PeerEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not PeerEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final PeerEvent tp = (PeerEvent)p;
        this.handle(tp);
    }

    public void handle(final PeerEvent pe)
    {
        try
        {
            Dispatcher.handlePeerEvent(pe);
        }
        catch (Exception ignore)
        {
        }
    }
}
