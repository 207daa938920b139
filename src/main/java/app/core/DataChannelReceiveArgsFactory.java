/*
 * Factory whose invoke forwards to create, returning a new DataChannelReceiveArgs from the webrtc
 * Serializer, or null when creation throws any exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.DataChannelReceiveArgs;
import fm.icelink.webrtc.Serializer;

public final class DataChannelReceiveArgsFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return this.create();
	}

	public DataChannelReceiveArgs create()
	{
		try
		{
			return Serializer.createDataChannelReceiveArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
