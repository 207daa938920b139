package app.core;

import fm.TcpConnectArgs;
import fm.TcpConnectFailureArgs;
import fm.TcpSocket;

/**
 * Failure counterpart of SocketConnectedArgs that also keeps the exception and the retry flag.
 * connectArgs must not be null because its dynamic properties are copied.
 */
public class SocketConnectFailedArgs extends TcpConnectFailureArgs {
    final TcpSocket connectSocket;
    final TcpConnectArgs connectArgs;
    final TcpSocket connectedSocket;
    final Exception error;
    final boolean retryable;

    public SocketConnectFailedArgs(TcpSocket socketToConnect,
            TcpConnectArgs connectArgs, TcpSocket socket, Exception ex,
            boolean retry) {
        super();
        this.connectSocket = socketToConnect;
        this.connectArgs = connectArgs;
        this.connectedSocket = socket;
        this.error = ex;
        this.retryable = retry;
        setDynamicProperties(connectArgs.getDynamicProperties());
        setSocket(socket);
        setState(connectArgs.getState());
        setTimeoutMs(connectArgs.getTimeoutMs());
        setError(ex);
        setTimedOut(retry);
    }
}
