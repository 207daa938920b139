package app.core;

import fm.TcpConnectArgs;
import fm.TcpConnectSuccessArgs;
import fm.TcpSocket;

/**
 * The dynamic properties are copied from connectArgs, so connectArgs must not be null.
 */
public class SocketConnectedArgs extends TcpConnectSuccessArgs {
    final TcpSocket originalSocket;
    final TcpConnectArgs connectArgs;
    final TcpSocket connectedSocket;

    public SocketConnectedArgs(TcpSocket originalSocket,
            TcpConnectArgs connectArgs, TcpSocket connectedSocket) {
        super();
        this.originalSocket = originalSocket;
        this.connectArgs = connectArgs;
        this.connectedSocket = connectedSocket;
        setDynamicProperties(connectArgs.getDynamicProperties());
        setSocket(connectedSocket);
        setState(connectArgs.getState());
        setTimeoutMs(connectArgs.getTimeoutMs());
    }
}
