/*
 * Action that casts its argument to RecordSuccessArgs and passes it to
 * ChatMembership.onUnbindComplete, ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class IceEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final RecordSuccessArgs tp = (RecordSuccessArgs)p;
        this.handle(tp);
    }

    public void handle(final RecordSuccessArgs ie)
    {
        try
        {
            ChatMembership.onUnbindComplete(ie);
        }
        catch (Exception ignore)
        {
        }
    }
}
