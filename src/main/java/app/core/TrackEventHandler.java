package app.core;

import fm.SingleAction;

final class TrackEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not TrackEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final TrackEvent tp = (TrackEvent)p;
        this.handle(tp);
    }

    public void handle(final TrackEvent te)
    {
        try
        {
            Dispatcher.handleTrackEvent(te);
        }
        catch (Exception ignore)
        {
        }
    }
}
