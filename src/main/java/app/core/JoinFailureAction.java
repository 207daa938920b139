package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.JoinFailureArgs;

/**
 * Passes the args to ClientExtensions.onJoinFailure; exceptions are swallowed.
 */
public final class JoinFailureAction extends SingleAction<JoinFailureArgs>
{
	@Override
	public void invoke(JoinFailureArgs args)
	{
		try {
			ClientExtensions.onJoinFailure(args);
		}
		catch (Exception ex) {
		}
	}
}
