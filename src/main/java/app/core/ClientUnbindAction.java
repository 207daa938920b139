/*
 * Two-argument action that casts its arguments to Client and MemberSet and cleans up
 * subscriptions, logging rather than throwing on failure.
 */
package app.core;

import fm.DoubleAction;
import fm.websync.Client;

final class ClientUnbindAction extends DoubleAction
{
	public void invoke(Object first, Object second)
	{
		this.apply((Client)first, (MemberSet)second);
	}

	public void apply(Client client, MemberSet memberSet)
	{
		try {
			SubscriptionHandlers.cleanupSubscriptions(client, memberSet);
		}
		catch (Exception e) {
			AppLog.error("Could not clean up the subscriptions.", e);
		}
	}
}
