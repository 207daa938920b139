/*
 * Wraps an accepted TCP connection as accept-success arguments. The constructor keeps all four
 * inputs in package fields, copies the dynamic properties and state from the accept arguments, and
 * exposes primarySocket as the socket and secondarySocket as the accept socket.
 */
package app.core;

import fm.TcpAcceptArgs;
import fm.TcpAcceptSuccessArgs;
import fm.TcpSocket;

public class AcceptedSocketArgs extends TcpAcceptSuccessArgs {

    final TcpSocket socket;
    final TcpAcceptArgs args;
    final TcpSocket primarySocket;
    final TcpSocket secondarySocket;

    public AcceptedSocketArgs(TcpSocket request, TcpAcceptArgs args, TcpSocket primarySocket, TcpSocket secondarySocket) {
        this.socket = request;
        this.args = args;
        this.primarySocket = primarySocket;
        this.secondarySocket = secondarySocket;
        setDynamicProperties(args.getDynamicProperties());
        setSocket(primarySocket);
        setState(args.getState());
        setAcceptSocket(secondarySocket);
    }
}
