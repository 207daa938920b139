/*
 * Forwards join-receive arguments to ClientExtensions.onJoinReceive and swallows its exceptions;
 * the cast to JoinReceiveArgs happens outside the try, so a wrong type still throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.JoinReceiveArgs;

public final class JoinReceiveHandler extends SingleAction
{
	
	@Override
	public void invoke(Object args)
	{
		handleJoinReceive((JoinReceiveArgs)args);
	}
	
	public void handleJoinReceive(JoinReceiveArgs e)
	{
		try {
			ClientExtensions.onJoinReceive(e);
		}
		catch (Exception ex) {
		}
	}

}
