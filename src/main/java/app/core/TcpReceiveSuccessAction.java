/*
 * Adapts a TCP receive-success callback. invoke casts the argument to TcpReceiveSuccessArgs and
 * hands it, with the stored connection, to TcpConnection.access$3700, discarding any exception it
 * throws.
 */
package app.core;

import fm.SingleAction;
import fm.TcpReceiveSuccessArgs;

class TcpReceiveSuccessAction extends SingleAction {
    final TcpConnection owner;
    final TcpConnection connection;

    TcpReceiveSuccessAction(TcpConnection owner, TcpConnection connection)
    {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void invoke(Object obj)
    {
        // The cast is outside the try, so an argument of the wrong type escapes as
        // ClassCastException.
        handleReceive((TcpReceiveSuccessArgs)obj);
    }

    public void handleReceive(TcpReceiveSuccessArgs args)
    {
        try {
            TcpConnection.access$3700(connection, args);
        }
        catch (Exception ex) {
        }
    }
}
