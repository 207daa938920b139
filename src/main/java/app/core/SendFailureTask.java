package app.core;

import fm.UdpSendArgs;
import fm.UdpSendFailureArgs;
import fm.UdpSocket;

/**
 * Send-failure arguments: the request's dynamic properties, state, buffer, address and port, the
 * socket and the error.
 */
public class SendFailureTask extends UdpSendFailureArgs {
    final UdpSocket socket;
    final UdpSendArgs args;
    final UdpSocket peerSocket;
    final Exception error;

    public SendFailureTask(UdpSocket socket, UdpSendArgs args, UdpSocket peerSocket, Exception error) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        this.error = error;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(peerSocket);
        setTag(args.getState());
        setBuffer(args.getBuffer());
        setRemoteAddress(args.getRemoteAddress());
        setPort(args.getPort());
        setError(error);
    }
}
