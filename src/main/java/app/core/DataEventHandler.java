/*
 * Action that casts its argument to RecordListArgs and passes it to ChatMembership.beginBind,
 * ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class DataEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final RecordListArgs tp = (RecordListArgs)p;
        this.handle(tp);
    }

    public void handle(final RecordListArgs de)
    {
        try
        {
            ChatMembership.beginBind(de);
        }
        catch (Exception ignore)
        {
        }
    }
}
