package app.core;

import fm.UdpReceiveArgs;
import fm.UdpReceiveSuccessArgs;
import fm.UdpSocket;

/**
 * Receive-success arguments for a datagram: the request's dynamic properties and state, the
 * socket, the data and the sender's address and port.
 */
public class ReceiveSuccessTask extends UdpReceiveSuccessArgs {
    final UdpSocket socket;
    final UdpReceiveArgs args;
    final UdpSocket peerSocket;

    public ReceiveSuccessTask(UdpSocket socket, UdpReceiveArgs args, UdpSocket peerSocket, byte[] data,
            String remoteAddress, int port) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(peerSocket);
        setTag(args.getState());
        setData(data);
        setRemoteAddress(remoteAddress);
        setPort(port);
    }
}
