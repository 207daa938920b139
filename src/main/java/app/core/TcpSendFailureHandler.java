/*
 * Callback that casts its argument to TcpSendFailureArgs and forwards it to
 * TcpConnection.onSendFailure for the target connection, ignoring any exception thrown by that
 * call.
 */
package app.core;

import fm.SingleAction;
import fm.TcpSendFailureArgs;

class TcpSendFailureHandler extends SingleAction
{
	
	TcpSendFailureHandler(TcpConnection owner, TcpConnection target)
	{
		super();
		this.owner = owner;
		this.target = target;
	}
	
	final TcpConnection owner;
	
	final TcpConnection target;
	
	@Override
	public void invoke(Object args)
	{
		handleSendFailure((TcpSendFailureArgs)args);
	}
	
	public void handleSendFailure(TcpSendFailureArgs e)
	{
		try {
			TcpConnection.onSendFailure(target, e);
		}
		catch (Exception ex) {
		}
	}

}
