/*
 * Runnable that sends one datagram from the request's buffer to its remote address and port, then
 * reports the outcome through UdpSocket's static send callbacks.
 */
package app.core;

import fm.UdpSendArgs;
import fm.UdpSocket;

public class SocketSendTask implements Runnable {
    final UdpSendArgs args;
    final UdpSocket socket;

    public SocketSendTask(UdpSocket socket, UdpSendArgs args) {
        this.socket = socket;
        this.args = args;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.socket.sendDatagram(this.args.getBuffer(), this.args.getRemoteAddress(), this.args.getPort());
            // In UdpSocket, completeSend fires the success action and succeedSend the complete action.
            UdpSocket.completeSend(this.socket, this.args);
            UdpSocket.succeedSend(this.socket, this.args);
        } catch (Exception e) {
            UdpSocket udpSocket = this.socket;
            UdpSocket.failSend(udpSocket, this.args, new Exception(String.format("Socket (%s:%d) send failed.", udpSocket.getLocalAddress(), Integer.valueOf(this.socket.getLocalPort())), e));
            UdpSocket.succeedSend(this.socket, this.args);
        }
    }
}
