package app.core;

import fm.SingleAction;

final class MediaEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        // Arguments that are not MediaEvents throw ClassCastException; dispatcher exceptions are
        // swallowed.
        final RecordSuccessArgs tp = (RecordSuccessArgs)p;
        this.handle(tp);
    }

    public void handle(final RecordSuccessArgs me)
    {
        try
        {
            ChatMembership.onBindSuccess(me);
        }
        catch (Exception ignore)
        {
        }
    }
}
