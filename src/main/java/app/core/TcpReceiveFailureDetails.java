/*
 * Builds a TCP receive-failure event from the original receive args. It copies their dynamic
 * properties and state, sets the socket to targetSocket, and takes the timeout flag and exception
 * from the constructor. All constructor arguments, including socket7, are also kept in fields.
 */
package app.core;

import fm.TcpReceiveArgs;
import fm.TcpReceiveFailureArgs;
import fm.TcpSocket;

public class TcpReceiveFailureDetails extends TcpReceiveFailureArgs{
    final TcpSocket socket7;
    final TcpReceiveArgs receiveArgs;
    final TcpSocket targetSocket;
    final boolean timedOut2;
    final Exception cause;
        
    public TcpReceiveFailureDetails(final TcpSocket socket7, final TcpReceiveArgs receiveArgs,
                                    final TcpSocket targetSocket, final boolean timedOut2, final Exception cause){
        this.socket7 = socket7;
        this.receiveArgs = receiveArgs;
        this.targetSocket = targetSocket;
        this.timedOut2 = timedOut2;
        this.cause = cause;

        this.setDynamicProperties(receiveArgs.getDynamicProperties());
        this.setSocket(targetSocket);
        this.setState(receiveArgs.getState());
        // The error code set here is the receive args' timeout in milliseconds.
        this.setErrorCode(receiveArgs.getTimeoutMs());
        this.setTimedOut(this.timedOut2);
        this.setError(cause);
    }
}
