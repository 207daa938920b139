package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.LinkOfferAnswerArgs;

/**
 * Passes the args to ClientExtensions.onLinkOfferAnswer; exceptions are swallowed.
 */
public final class LinkOfferAnswerHandler extends SingleAction<LinkOfferAnswerArgs>
{
	@Override
	public void invoke(LinkOfferAnswerArgs args)
	{
		try {
			ClientExtensions.onLinkOfferAnswer(args);
		}
		catch (Exception ex) {
		}
	}
}
