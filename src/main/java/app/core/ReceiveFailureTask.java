package app.core;

import fm.UdpReceiveArgs;
import fm.UdpReceiveFailureArgs;
import fm.UdpSocket;

/**
 * Receive-failure arguments: the request's dynamic properties and state, the socket and the error.
 */
public class ReceiveFailureTask extends UdpReceiveFailureArgs {
    final UdpSocket socket;
    final UdpReceiveArgs args;
    final UdpSocket peerSocket;
    final Exception error;

    public ReceiveFailureTask(UdpSocket socket, UdpReceiveArgs args, UdpSocket peerSocket, Exception error) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        this.error = error;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(peerSocket);
        setTag(args.getState());
        setError(error);
    }
}
