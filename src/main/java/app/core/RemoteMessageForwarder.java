/*
 * Action that hands each RelayMessage it receives to the remote client's onRelayMessage, treating
 * that client as a RelayClient.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

/**
 * Получает сообщения и пускает в соединение
 */
public class RemoteMessageForwarder extends SingleAction
{
    public RemoteMessageForwarder(final Client local, final Client remote)
    {
        this.localClient = local;
        this.remoteClient = remote;
    }

    final Client localClient;
    final Client remoteClient;

    @Override
    public void invoke(final Object p)
    {
        this.relay((RelayMessage)p);
    }

    public void relay(final RelayMessage rm)
    {
        // If the remote client is not a RelayClient, the ClassCastException is caught and ignored
        // along with any handler exception.
        try
        {
            ((RelayClient)this.remoteClient).onRelayMessage(rm);
        }
        catch (final Exception ignore)
        {
        }
    }
}
