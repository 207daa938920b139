/*
 * A runnable that finishes one pending UDP receive. It takes the next datagram queued for the
 * socket and reports its data, source host and source port as a success. Any exception becomes a
 * failure that names the socket's local address and port. completeReceive is called on both paths,
 * so each run ends the receive exactly once.
 */
package app.core;

import fm.UdpReceiveArgs;
import fm.UdpSocket;

import java.net.DatagramPacket;

public class UdpReceiveTask implements Runnable {

    final UdpSocket socket;
    final UdpReceiveArgs args;

    public UdpReceiveTask(UdpSocket socket, UdpReceiveArgs args) {
        this.socket = socket;
        this.args = args;
    }

    @Override
    public void run() {
        try{
            // Takes the next datagram the socket's reader thread queued, waiting for one.
            DatagramPacket packet = UdpSocket.takePacket(socket);
            byte[] bytes = packet.getData();
            // The source address is passed as a textual host address, not as an InetAddress.
            UdpSocket.succeedReceive(socket, args, bytes, packet.getAddress().getHostAddress(), packet.getPort());
            UdpSocket.completeReceive(socket, args);
        }
        catch (Exception e) {
            UdpSocket.failReceive(socket, args, new Exception(String.format("Socket (%s:%d) receive failed.", socket.getLocalAddress(), socket.getLocalPort()), e));
            UdpSocket.completeReceive(socket, args);
        }
    }
}
