/*
 * Action adapter that casts its argument to StreamLinkInitArgs and hands it to the owning
 * CallManager's addRemoteVideo.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.StreamLinkInitArgs;

class StreamLinkInitHandler extends SingleAction
{
	final CallManager owner;
	StreamLinkInitHandler(final CallManager owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void invoke(Object args)
	{
		this.onStreamLinkInit((StreamLinkInitArgs)args);
	}
	
	public void onStreamLinkInit(final StreamLinkInitArgs args)
	{
		this.owner.addRemoteVideo(args);
	}
}
