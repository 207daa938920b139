package app.core;

import fm.SingleAction;

final class StreamEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not StreamEvents throw ClassCastException; dispatcher exceptions are
        // swallowed silently.
        final StreamEvent tp = (StreamEvent)p;
        this.handle(tp);
    }

    public void handle(final StreamEvent se)
    {
        try
        {
            Dispatcher.handleStreamEvent(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
