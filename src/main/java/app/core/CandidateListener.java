package app.core;

import fm.SingleAction;
import fm.icelink.LinkCandidateArgs;

/**
 * Sends a candidate the conference produced through the host's client.
 */
class CandidateListener extends SingleAction<LinkCandidateArgs>
{
	final ClientHost owner;

	CandidateListener(ClientHost clientHost)
	{
		owner = clientHost;
	}

	@Override
	public void invoke(LinkCandidateArgs args) {
		ClientHost.access$4300(owner, args);
	}
}
