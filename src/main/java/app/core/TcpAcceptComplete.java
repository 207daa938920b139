/*
 * Accept-complete arguments built from an accept request. They copy the request's dynamic
 * properties and state and expose the newly accepted socket, while also keeping the original
 * socket and request.
 */
package app.core;

import fm.TcpAcceptArgs;
import fm.TcpAcceptCompleteArgs;
import fm.TcpSocket;

public class TcpAcceptComplete extends TcpAcceptCompleteArgs {

	final TcpSocket socket;
	final TcpAcceptArgs acceptArgs;
	final TcpSocket acceptedSocket;

	public TcpAcceptComplete(TcpSocket socket, TcpAcceptArgs args, TcpSocket acceptedSocket)
	{

		super();
		this.socket = socket;
		acceptArgs = args;
		this.acceptedSocket = acceptedSocket;
		// The request's properties are read here, so args must be non-null.
		setDynamicProperties(acceptArgs.getDynamicProperties());
		setSocket(acceptedSocket);
		setState(acceptArgs.getState());


	}
}
