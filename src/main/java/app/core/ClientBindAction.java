/*
 * Two-argument action that casts its arguments to Client and MemberRef and adds subscriber channel
 * paths, logging rather than throwing on failure.
 */
package app.core;

import fm.DoubleAction;
import fm.websync.Client;

final class ClientBindAction extends DoubleAction
{
	public void invoke(Object first, Object second)
	{
		this.apply((Client)first, (MemberRef)second);
	}

	public void apply(Client client, MemberRef memberRef)
	{
		try {
			SubscriptionHandlers.addChannelPaths(client, memberRef);
		}
		catch (Exception e) {
			AppLog.error("Could not add the subscriber channel paths.", e);
		}
	}
}
