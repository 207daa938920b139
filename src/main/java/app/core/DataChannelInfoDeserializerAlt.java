/*
 * Sets one named field of a DataChannelInfo from a string value through the webrtc Serializer; any
 * exception is dropped without a trace.
 */
package app.core;

import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.Serializer;

public final class DataChannelInfoDeserializerAlt extends CallbackBase<DataChannelInfo>
{
	@Override
	public void deserialize(DataChannelInfo info, String name, String value)
	{
		try
		{
			Serializer.deserializeDataChannelInfoCallback(info, name, value);
		}
		catch (Exception ex) { }
	}
}
