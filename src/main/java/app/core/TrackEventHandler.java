/*
 * Action that casts its argument to ChannelResult and passes it to
 * ChatMembership.onSubscribeFailed, ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class TrackEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final ChannelResult tp = (ChannelResult)p;
        this.handle(tp);
    }

    public void handle(final ChannelResult te)
    {
        try
        {
            ChatMembership.onSubscribeFailed(te);
        }
        catch (Exception ignore)
        {
        }
    }
}
