/*
 * Adapts a TCP connect-failure callback. invoke casts the untyped argument to
 * TcpConnectFailureArgs and passes it, with the stored connection, to TcpConnection.access$3400.
 * Any exception thrown there is discarded.
 */
package app.core;

import fm.SingleAction;
import fm.TcpConnectFailureArgs;

class TcpConnectFailureAction extends SingleAction {
    final TcpConnection owner;
    final TcpConnection connection;

    TcpConnectFailureAction(TcpConnection owner, TcpConnection connection)
    {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void invoke(Object obj)
    {
        // The cast is outside the try, so an argument of the wrong type throws ClassCastException
        // to the caller.
        handleFailure((TcpConnectFailureArgs)obj);
    }

    public void handleFailure(TcpConnectFailureArgs args)
    {
        try {
            TcpConnection.access$3400(connection, args);
        }
        catch (Exception ex) {
        }
    }
}
