/*
 * Action that hands each RelayEvent it receives to the remote client's onRelayEvent, treating that
 * client as a RelayClient.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

/**
 * Посылает события от одного клиента другому
 */
public class RemoteEventForwarder extends SingleAction
{
    public RemoteEventForwarder(final Client local, final Client remote)
    {
        this.localClient = local;
        this.remoteClient = remote;
    }

    final Client localClient;
    final Client remoteClient;

    @Override
    public void invoke(final Object p)
    {
        this.relay((RelayEvent)p);
    }

    public void relay(final RelayEvent re)
    {
        // If the remote client is not a RelayClient, the ClassCastException is caught and ignored
        // along with any handler exception.
        try
        {
            ((RelayClient)this.remoteClient).onRelayEvent(re);
        }
        catch (final Exception ignore)
        {
        }
    }
}
