/*
 * Network controller that registers a state-changed listener and a retry listener, both built from
 * this binding and the given action.
 */
package app.core;

import fm.SingleAction;

/**
 * Связка с кодом для привязки слушателей
 */
class ActionListenerBinding extends NetworkController
{
    ActionListenerBinding(final ClientHost clientHost, final SingleAction singleAction)
    {
        this.host = clientHost;

        this.setOnStateChanged(new ConnectionListener(this, singleAction));
        this.setOnRetry(new DisconnectListener(this, singleAction));
    }

    final ClientHost host;
}
