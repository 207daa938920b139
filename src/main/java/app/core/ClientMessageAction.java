/*
 * Forwards each ClientMessage passed to invoke to secondaryClient through ClientBridge.send; that
 * client must be a ClientBridge, and any Exception from the cast or the send is swallowed, so
 * invoke never throws one.
 */
package app.core;

import fm.SingleAction;
import fm.websync.Client;

public class ClientMessageAction extends SingleAction<ClientMessage> {
    final Client primaryClient;
    final Client secondaryClient;

    public ClientMessageAction(Client firstParam, Client secondParam) {
        super();
        this.primaryClient = firstParam;
        this.secondaryClient = secondParam;
    }

    @Override
    public void invoke(ClientMessage message) {
        handleMessage(message);
    }

    public void handleMessage(ClientMessage message) {
        try {
            ((ClientBridge)secondaryClient).send(message);
        }
        catch (Exception __er) {
        }
    }
} // ClientMessageAction
