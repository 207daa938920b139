/*
 * Single-argument action that casts its argument to ChannelMessage and hands it to handle, which
 * takes no action.
 */
package app.core;

import fm.SingleAction;

class ObjectActionAdapter extends SingleAction
{
	final ConferenceAttacher attacher;

	ObjectActionAdapter(ConferenceAttacher attacher)
	{
		super();
		this.attacher = attacher;
	}

	public void invoke(Object o)
	{
		this.handle((ChannelMessage) o);
	}

	public void handle(ChannelMessage message)
	{
	}
}
