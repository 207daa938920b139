/*
 * Builds the success arguments reported after a UDP datagram send. It copies the original send
 * request's dynamic properties, state (as the tag), buffer, remote address and port. The socket
 * reported to listeners is peerSocket, while the sending socket and the original arguments are
 * kept in the final fields.
 */
package app.core;

import fm.UdpSendArgs;
import fm.UdpSendSuccessArgs;
import fm.UdpSocket;

public class SendResultArgs extends UdpSendSuccessArgs {
    final UdpSocket socket;
    final UdpSendArgs args;
    final UdpSocket peerSocket;

    public SendResultArgs(UdpSocket socket, UdpSendArgs args, UdpSocket peerSocket) {
        this.socket = socket;
        this.args = args;
        this.peerSocket = peerSocket;
        setDynamicProperties(this.args.getDynamicProperties());
        // The reported socket is peerSocket, not the socket that sent the datagram.
        setSocket(this.peerSocket);
        setTag(this.args.getState());
        setBuffer(this.args.getBuffer());
        setRemoteAddress(this.args.getRemoteAddress());
        setPort(this.args.getPort());
    }
}
