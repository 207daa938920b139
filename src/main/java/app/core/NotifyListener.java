package app.core;

import fm.SingleAction;

/**
 * Passes a notification the client received to the host.
 */
class NotifyListener extends SingleAction<NotifyMessage>
{
	final ClientHost owner;

	NotifyListener(ClientHost clientHost)
	{
		owner = clientHost;
	}

	@Override
	public void invoke(NotifyMessage args) {
		ClientHost.access$4400(owner, args);
	}
}
