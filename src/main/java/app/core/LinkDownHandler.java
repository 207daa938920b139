/*
 * Action adapter: invoke casts its argument to LinkDownArgs and forwards it to the owning
 * CallManager's handleLinkDown. Any other argument type throws ClassCastException.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.LinkDownArgs;

class LinkDownHandler extends SingleAction
{
	final CallManager owner;
	
	LinkDownHandler(final CallManager owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void invoke(Object args)
	{
		this.onLinkDown((LinkDownArgs)args);
	}
	
	public void onLinkDown(final LinkDownArgs args)
	{
		this.owner.handleLinkDown(args);
	}
}
