/*
 * Action that casts its argument to ChannelMessage and passes it to
 * ChatMembership.onPublishReceived, ignoring any exception that call throws.
 */
package app.core;

import fm.SingleAction;

final class SocketEventHandler extends SingleAction
{
    @Override
    public void invoke(final Object p)
    {
        final ChannelMessage tp = (ChannelMessage)p;
        this.handle(tp);
    }

    public void handle(final ChannelMessage se)
    {
        try
        {
            ChatMembership.onPublishReceived(se);
        }
        catch (Exception ignore)
        {
        }
    }
}
