package app.core;

import fm.UdpSendArgs;
import fm.UdpSocket;

/**
 * Send-complete arguments: the request's dynamic properties, state, buffer, address and port, and
 * the socket.
 */
public class SendCompleteTask extends SocketSendArgs {
    final UdpSocket socket;
    final UdpSendArgs args;
    final UdpSocket peerSocket;

    public SendCompleteTask(UdpSocket socket, UdpSendArgs args, UdpSocket peerSocket) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(peerSocket);
        setTag(args.getState());
        setPayload(args.getBuffer());
        setAddress(args.getRemoteAddress());
        setPort(args.getPort());
    }
}
