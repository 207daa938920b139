/*
 * Action that passes each DispatchMessage it receives to Client.processBatchResponse for the
 * remote client.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

/**
 * Пересылает сообщения от одного клиента другому клиенту.
 */
public class ClientDispatchHandler extends SingleAction
{
    public ClientDispatchHandler(final Client local, final Client remote)
    {
        this.localClient = local;
        this.remoteClient = remote;
    }

    final Client localClient;
    final Client remoteClient;

    @Override
    public void invoke(final Object p)
    {
        // A non-DispatchMessage argument throws ClassCastException here, outside the try block.
        this.dispatch((DispatchMessage)p);
    }

    public void dispatch(final DispatchMessage dm)
    {
        // Exceptions from batch processing are swallowed, so callers get no failure signal.
        try
        {
            Client.processBatchResponse(this.remoteClient, dm);
        }
        catch (final Exception ignore)
        {
        }
    }
}
