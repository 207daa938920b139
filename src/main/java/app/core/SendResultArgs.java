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
        ˊ(this.peerSocket);
        ˊ(this.args.ʼ());
        ˊ(this.args.ˊ());
        ˊ(this.args.ˋ());
        ˊ(this.args.ʻ());
    }
}
