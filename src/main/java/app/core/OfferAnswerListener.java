/*
 * Adapts a conference's outgoing offer/answer events to the client host. Each event passes through
 * the host's static bridge to its private sender.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.LinkOfferAnswerArgs;

class OfferAnswerListener extends SingleAction<LinkOfferAnswerArgs>
{
	final ClientHost owner;

	OfferAnswerListener(ClientHost clientHost)
	{
		owner = clientHost;
	}

	@Override
	public void invoke(LinkOfferAnswerArgs args) {
		onOfferAnswer(args);
	}
	
	
	public void onOfferAnswer(LinkOfferAnswerArgs e) {
		ClientHost.access$4200(owner, e);
	}
}
