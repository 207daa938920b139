/*
 * Supplies new DataChannelInfo objects from Serializer for generic parsing. invoke delegates to
 * create, which returns null instead of throwing when creation fails.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.Serializer;

public final class DataChannelInfoFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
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
