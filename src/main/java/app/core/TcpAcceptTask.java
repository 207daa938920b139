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
			// Whether the accept succeeds or fails, each path ends with the same two-argument
			// call.
			TcpSocket client = socket.ʼ();
			TcpSocket.ˊ(socket, args, client);
			TcpSocket.ˊ(socket, args);
		}
		catch (Exception e)
		{
			// Wraps the failure with a fixed message, keeping the original as cause.
			Exception exception = new Exception("Socket accept failed.", e);
			TcpSocket.ˊ(socket, args, exception);
			TcpSocket.ˊ(socket, args);
		}
	}
}
