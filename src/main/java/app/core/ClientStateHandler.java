/*
 * Action that passes each ClientEventArgs it receives to Client.processPublishResponse for the
 * remote client.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

/**
 * Обновляет состояние клиента
 */
public class ClientStateHandler extends SingleAction
{
    public ClientStateHandler(final Client local, final Client remote)
    {

        this.localClient = local;
        this.remoteClient = remote;
    }

    final Client localClient;
    final Client remoteClient;

    @Override
    public void invoke(final Object p)
    {
        // A non-ClientEventArgs argument throws ClassCastException here, outside the try block.
        this.updateState((ClientEventArgs)p);
    }

    public void updateState(final ClientEventArgs cea)
    {
        // Exceptions from publish processing are swallowed, so callers get no failure signal.
        try
        {
            Client.processPublishResponse(this.remoteClient, cea);
        }
        catch (final Exception ignored)
        {
        }
    }
}
