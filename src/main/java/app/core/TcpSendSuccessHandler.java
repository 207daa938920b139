/*
 * Callback that casts its argument to TcpSendSuccessArgs and forwards it to
 * TcpConnection.onSendSuccess for the target connection, ignoring any exception thrown by that
 * call.
 */
package app.core;

import fm.SingleAction;
import fm.TcpSendSuccessArgs;

class TcpSendSuccessHandler extends SingleAction
{
	
	TcpSendSuccessHandler(TcpConnection owner, TcpConnection target)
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
		handleSendSuccess((TcpSendSuccessArgs)args);
	}
	
	public void handleSendSuccess(TcpSendSuccessArgs e)
	{
		try {
			TcpConnection.onSendSuccess(target, e);
		}
		catch (Exception ex) {
		}
	}

}
