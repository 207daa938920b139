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
            this.socket.ˊ(this.args.ˊ(), this.args.ˋ(), this.args.ʻ());
            UdpSocket.ˊ(this.socket, this.args);
            UdpSocket.ˋ(this.socket, this.args);
        } catch (Exception e) {
            UdpSocket udpSocket = this.socket;
            UdpSocket.ˊ(udpSocket, this.args, new Exception(String.format("Socket (%s:%d) send failed.", udpSocket.ˎ(), Integer.valueOf(this.socket.ˏ())), e));
            UdpSocket.ˋ(this.socket, this.args);
        }
    }
}
