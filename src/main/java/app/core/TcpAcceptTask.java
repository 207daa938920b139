/*
 * Runnable that accepts one connection on a socket and reports through TcpSocket's static helpers:
 * success with the accepted client, or failure wrapped in a new exception.
 */
package app.core;

import fm.TcpAcceptArgs;
import fm.TcpSocket;

public class TcpAcceptTask implements Runnable
{
	final TcpSocket socket;
	final TcpAcceptArgs args;

	public TcpAcceptTask(TcpSocket socket, TcpAcceptArgs args)
	{
		this.socket = socket;
		this.args = args;
	}

	@Override
	public void run()
	{
		try
		{
			TcpSocket client = socket.accept();
			TcpSocket.succeedAccept(socket, args, client);
			// completeAccept runs on both paths, after success or failure has been recorded.
			TcpSocket.completeAccept(socket, args);
		}
		catch (Exception e)
		{
			Exception exception = new Exception("Socket accept failed.", e);
			TcpSocket.failAccept(socket, args, exception);
			TcpSocket.completeAccept(socket, args);
		}
	}
}
