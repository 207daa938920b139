/*
 * Single-argument action that passes a ChannelState, together with the owner connection, to a
 * TcpConnection static accessor, and discards any exception it throws. handle uses the second
 * constructor argument, owner; the first is only kept as relay.
 */
package app.core;

import fm.SingleAction;

class RelayAction extends SingleAction {
    final TcpConnection relay;
    final TcpConnection owner;

    RelayAction(TcpConnection tcpConnection, TcpConnection tcpConnection2) {
        super();
        relay = tcpConnection;
        owner = tcpConnection2;
    }

    @Override
    public void invoke(Object obj) {
        handle((ChannelState) obj);
    }

    public void handle(ChannelState state) {
        try {
            TcpConnection.access$4000(owner, state);
        } catch (Exception e) {
        }
    }
}
