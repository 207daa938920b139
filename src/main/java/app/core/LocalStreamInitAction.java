/*
 * Action that casts its argument to LocalMediaStream and passes it to
 * UserMedia.onLocalStreamInitialize. Exceptions from that call are discarded, but a failed cast
 * still throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.UserMedia;

public final class LocalStreamInitAction extends SingleAction 
{
	@Override
	public void invoke(final Object e) 
	{
		this.initializeStream((LocalMediaStream)e);
	}
	
	public void initializeStream(final LocalMediaStream localMediaStream)
	{
		try 
		{
			UserMedia.onLocalStreamInitialize(localMediaStream);
		} 
		catch (Exception e2) 
		{

		}
	}
}
