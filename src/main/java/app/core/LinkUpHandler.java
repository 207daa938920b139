/*
 * Action adapter that casts its argument to LinkUpArgs and forwards it to the owning CallManager's
 * handleLinkUp.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.LinkUpArgs;

class LinkUpHandler extends SingleAction
{
	final CallManager owner;
	
	LinkUpHandler(final CallManager owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void invoke(Object args)
	{
		this.onLinkUp((LinkUpArgs)args);
	}
	
	public void onLinkUp(final LinkUpArgs args)
	{
		this.owner.handleLinkUp(args);
	}
}
