package app.core;

import fm.TcpConnectArgs;
import fm.TcpSocket;

public class TcpConnectSetup extends SocketCounter
{
	final TcpSocket socket2;
	final TcpConnectArgs connectArgs;
	final TcpSocket peerSocket;
	
	public TcpConnectSetup (final TcpSocket socket, final TcpConnectArgs args, final TcpSocket peerSocket)
	{
		super();
		this.socket2 = socket;
		this.connectArgs = args;
		this.peerSocket = peerSocket;			
		// Copies the dynamic properties, the peer socket, the state and the timeout.
		this.setDynamicProperties(args.getDynamicProperties());
		this.setSocket(peerSocket);
		this.setState(args.getState());
		this.setCount(args.getTimeoutMs());
	}
}
