package fm;

import app.core.SocketContext;

/**
 * Accept-success arguments: getSocket is the listening socket, getAcceptSocket the new connection.
 */
public class TcpAcceptSuccessArgs extends SocketContext {

    // Private Members
    private TcpSocket acceptSocket;

    // Properties
    public TcpSocket getAcceptSocket() {
        return this.acceptSocket;
    }

    // Methods
    public void setAcceptSocket(TcpSocket value) {
        this.acceptSocket = value;
    }
}
