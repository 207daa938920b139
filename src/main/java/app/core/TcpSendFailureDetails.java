/*
 * Builds a TCP send-failure event from the original send args. It copies their dynamic properties,
 * state and buffer, sets the socket to targetSocket, and takes the timeout flag and exception from
 * the constructor. All constructor arguments are also kept in fields.
 */
package app.core;

import fm.TcpSendArgs;
import fm.TcpSendFailureArgs;
import fm.TcpSocket;

public class TcpSendFailureDetails extends TcpSendFailureArgs{
    final TcpSocket socket4;
    final TcpSendArgs sendArgs;
    final TcpSocket targetSocket;
    final boolean timedOut;
    final Exception cause;
        
    public TcpSendFailureDetails(final TcpSocket socket4, final TcpSendArgs sendArgs,
                                 final TcpSocket targetSocket, final boolean timedOut, final Exception cause){
        this.socket4 = socket4;
        this.sendArgs = sendArgs;
        this.targetSocket = targetSocket;
        this.timedOut = timedOut;
        this.cause = cause;

        this.setDynamicProperties(sendArgs.getDynamicProperties());
        this.setSocket(targetSocket);
        this.setState(sendArgs.getState());
        this.setBuffer(sendArgs.getBuffer());
        // The error code set here is the send args' timeout in milliseconds.
        this.setErrorCode(sendArgs.getTimeoutMs());
        this.setTimedOut(timedOut);
        this.setError(cause);
    }
}
