/*
 * Builds a TCP receive-success event. Dynamic properties and state come from receiveArgs, the
 * socket from targetSocket, and the data from data2. All constructor arguments are also kept in
 * fields.
 */
package app.core;

import fm.TcpReceiveArgs;
import fm.TcpReceiveSuccessArgs;
import fm.TcpSocket;

public class TcpReceiveSuccessDetails extends TcpReceiveSuccessArgs{
    final TcpSocket socket6;
    final TcpReceiveArgs receiveArgs;
    final TcpSocket targetSocket;
    final byte[] data2;
        
    public TcpReceiveSuccessDetails(final TcpSocket socket6, final TcpReceiveArgs receiveArgs,
                                    final TcpSocket targetSocket, final byte[] data2){
        this.socket6 = socket6;
        this.receiveArgs = receiveArgs;
        this.targetSocket = targetSocket;
        this.data2 = data2;

        this.setDynamicProperties(receiveArgs.getDynamicProperties());
        this.setSocket(targetSocket);
        this.setState(receiveArgs.getState());
        this.setData(this.data2);
        // The count is the full array length, so data2 must hold exactly the received bytes. A
        // null array throws NullPointerException here.
        this.setCount(this.data2.length);
    }
}
