/*
 * Action that passes each ChannelMessage it receives to Client.raiseSubscribeReceive for the
 * remote client.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

/**
 * Отправляет сообщения от одного клиента к другому клиенту
 */
public class SocketClientDispatcher extends SingleAction
{
    public SocketClientDispatcher(final Client local, final Client remote)
    {
        this.localClient = local;
        this.remoteClient = remote;
    }

    final Client localClient;
    final Client remoteClient;

    @Override
    public void invoke(final Object p)
    {
        // A non-ChannelMessage argument throws ClassCastException here, outside the try block.
        this.dispatch((ChannelMessage)p);
    }

    public void dispatch(final ChannelMessage se)
    {
        // Exceptions raised while delivering the message are swallowed, so callers get no failure
        // signal.
        try
        {
            Client.raiseSubscribeReceive(this.remoteClient, se);
        }
        catch (final Exception ignore)
        {
        }
    }
}
