/*
 * Builds a send-success event as a PayloadMessage. Dynamic properties and state come from the send
 * args, the socket from targetSocket, and the payload from the send buffer.
 */
package app.core;

import fm.TcpSendArgs;
import fm.TcpSocket;

public class TcpSendSuccessDetails extends PayloadMessage{
    final TcpSocket socket5;
    final TcpSendArgs sendArgs;
    final TcpSocket targetSocket;
        
    public TcpSendSuccessDetails(final TcpSocket socket5, final TcpSendArgs sendArgs,
                                 final TcpSocket targetSocket){
        this.socket5 = socket5;
        this.sendArgs = sendArgs;
        this.targetSocket = targetSocket;

        this.setDynamicProperties(sendArgs.getDynamicProperties());
        this.setSocket(targetSocket);
        this.setState(sendArgs.getState());
        this.setPayload(sendArgs.getBuffer());
        // The length is the whole buffer's length, so a null buffer throws NullPointerException
        // here.
        this.setLength(sendArgs.getBuffer().length);
    }
}
