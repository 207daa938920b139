package app.core;

import fm.SingleAction;

final class MediaEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not MediaEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final MediaEvent tp = (MediaEvent)p;
        this.handle(tp);
    }

    public void handle(final MediaEvent me)
    {
        try
        {
            Dispatcher.handleMediaEvent(me);
        }
        catch (Exception ignore)
        {
        }
    }
}
