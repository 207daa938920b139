package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.JoinSuccessArgs;

/**
 * Passes the args to ClientExtensions.onJoinSuccess; exceptions are swallowed.
 */
public final class JoinSuccessAction extends SingleAction<JoinSuccessArgs>
{
	@Override
	public void invoke(JoinSuccessArgs args)
	{
		try {
			ClientExtensions.onJoinSuccess(args);
		}
		catch (Exception ex) {
		}
	}
}
