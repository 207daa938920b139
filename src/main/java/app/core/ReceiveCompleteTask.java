package app.core;

import fm.UdpReceiveArgs;
import fm.UdpReceiveCompleteArgs;
import fm.UdpSocket;

/**
 * Receive-complete arguments: the request's dynamic properties and state, and the socket.
 */
public class ReceiveCompleteTask extends UdpReceiveCompleteArgs {
    final UdpSocket socket;
    final UdpReceiveArgs args;
    final UdpSocket peerSocket;

    public ReceiveCompleteTask(UdpSocket socket, UdpReceiveArgs args, UdpSocket peerSocket) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(peerSocket);
        setTag(args.getState());
    }
}
