package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.websync.chat.UserJoinArgs;

/**
 * Passes the args to ClientExtensions.onUserJoin; exceptions are swallowed.
 */
public final class UserJoinAction extends SingleAction<UserJoinArgs>
{
	@Override
	public void invoke(UserJoinArgs args)
	{
		try {
			ClientExtensions.onUserJoin(args);
		}
		catch (Exception ex) {
		}
	}
}
