/*
 * Factory whose invoke forwards to create, returning a new DataChannelInfo from the webrtc
 * Serializer, or null if creation throws any exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.Serializer;

public final class DataChannelInfoFactory2 extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return this.create();
	}

	public DataChannelInfo create()
	{
		try
		{
			return Serializer.createDataChannelInfo();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
