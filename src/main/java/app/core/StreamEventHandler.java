/*
 * Action that casts its argument to ChannelSuccessArgs and passes it to
 * ChatMembership.onSubscribeSuccess, ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class StreamEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final ChannelSuccessArgs tp = (ChannelSuccessArgs)p;
        this.handle(tp);
    }

    public void handle(final ChannelSuccessArgs se)
    {
        try
        {
            ChatMembership.onSubscribeSuccess(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
