/*
 * Builds TcpSendSuccessArgs from send args. It copies dynamic properties, state and buffer, sets
 * the peer socket as the socket, and reports the whole buffer length as bytes sent.
 */
package app.core;

import fm.TcpSendArgs;
import fm.TcpSendSuccessArgs;
import fm.TcpSocket;

public class TcpSendSetup extends TcpSendSuccessArgs
{	
	final TcpSocket socket3;
	final TcpSendArgs sendArgs;
	final TcpSocket peerSocket;
	
	public TcpSendSetup (final TcpSocket socket, final TcpSendArgs args, final TcpSocket peerSocket)
	{
		super();
		this.socket3 = socket;
		this.sendArgs = args;
		this.peerSocket = peerSocket;			
		this.setDynamicProperties(args.getDynamicProperties());
		this.setSocket(peerSocket);
		this.setState(args.getState());
		this.setBuffer(args.getBuffer());
		// A null buffer throws NullPointerException here.
		this.setBytesSent(args.getBuffer().length);
	}		
}
