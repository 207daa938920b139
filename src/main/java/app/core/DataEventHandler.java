package app.core;

import fm.SingleAction;

final class DataEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not DataEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final DataEvent tp = (DataEvent)p;
        this.handle(tp);
    }

    public void handle(final DataEvent de)
    {
        try
        {
            Dispatcher.handleDataEvent(de);
        }
        catch (Exception ignore)
        {
        }
    }
}
