/*
 * Action that casts its argument to RecordListArgs and passes it to
 * ChatMembership.onUnsubscribeFailed, ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class PeerEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final RecordListArgs tp = (RecordListArgs)p;
        this.handle(tp);
    }

    public void handle(final RecordListArgs pe)
    {
        try
        {
            ChatMembership.onUnsubscribeFailed(pe);
        }
        catch (Exception ignore)
        {
        }
    }
}
