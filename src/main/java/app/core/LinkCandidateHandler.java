package app.core;

import fm.SingleAction;
import fm.icelink.websync.ClientExtensions;
import fm.icelink.LinkCandidateArgs;

/**
 * Passes the args to ClientExtensions.onLinkCandidate; exceptions are swallowed.
 */
public final class LinkCandidateHandler extends SingleAction<LinkCandidateArgs>
{
	@Override
	public void invoke(LinkCandidateArgs args)
	{
		try {
			ClientExtensions.onLinkCandidate(args);
		}
		catch (Exception ex) {
		}
	}
}
