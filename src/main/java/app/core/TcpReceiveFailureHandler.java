/*
 * Action run on a TCP receive failure: invoke passes the failure args, together with the second
 * connection given at construction, to the static TcpConnection.onReceiveFailure, and swallows any
 * Exception that call raises.
 */
package app.core;

import fm.SingleAction;
import fm.TcpReceiveFailureArgs;

class TcpReceiveFailureHandler extends SingleAction<TcpReceiveFailureArgs> {
    final TcpConnection first;
    final TcpConnection second;

    TcpReceiveFailureHandler(TcpConnection first, TcpConnection second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public void invoke(TcpReceiveFailureArgs obj) {
        handleFailure(obj);
    }

    public void handleFailure(TcpReceiveFailureArgs args) {
        try {
            TcpConnection.onReceiveFailure(second, args);
        }
        catch (Exception __er) {
        }
    }
} // TcpReceiveFailureHandler
