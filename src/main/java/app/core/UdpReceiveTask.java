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
            // Receives into the socket's array, up to its full length. A longer datagram is cut to
            // fit, as DatagramPacket does.
            DatagramPacket packet = new DatagramPacket(UdpSocket.getBuffer(socket), UdpSocket.getBuffer(socket).length);
            UdpSocket.getSocket(socket).receive(packet);
            byte[] buffer = packet.getData();
            // Copies only the received bytes, from the packet offset, because the array can be
            // longer than the datagram.
            byte[] bytes = new byte[packet.getLength()];
            for (int i = 0; i < bytes.length; i++)
            {
                bytes[i] = buffer[packet.getOffset() + i];
            }
            UdpSocket.succeedReceive(socket, args, bytes, packet.getAddress().getHostAddress(), packet.getPort());
            UdpSocket.completeReceive(socket, args);
        }
        catch (Exception e) {
            UdpSocket.failReceive(socket, args, new Exception(String.format("Socket (%s:%d) receive failed.", socket.getLocalAddress(), socket.getLocalPort()), e));
            UdpSocket.completeReceive(socket, args);
        }
    }
}
