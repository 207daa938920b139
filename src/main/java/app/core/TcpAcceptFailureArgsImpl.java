package app.core;

import fm.TcpAcceptArgs;
import fm.TcpAcceptFailureArgs;
import fm.TcpSocket;

public class TcpAcceptFailureArgsImpl extends TcpAcceptFailureArgs
{

    /**
     * Keeps the inputs in final fields and also passes them to base-class setters. args must be
     * non-null, because its dynamic properties and state are read.
     */
    public TcpAcceptFailureArgsImpl(TcpSocket socket, TcpAcceptArgs args,
            TcpSocket acceptedSocket, Exception error)
    {    
        super();
        this.socket = socket;
        this.args = args;
        this.acceptedSocket = acceptedSocket;
        this.error = error;
        
        setDynamicProperties(args.getDynamicProperties());
        setSocket(acceptedSocket);
        setState(args.getState());
        setError(error);
    }
    
    final TcpSocket socket;
    final TcpAcceptArgs args;
    final TcpSocket acceptedSocket;
    final Exception error;
}
