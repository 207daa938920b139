/*
 * Per-key deserialization callback that forwards each key and value for link down arguments to the
 * library serializer and ignores any exception.
 */
package app.core;

import fm.icelink.LinkDownArgs;
import fm.icelink.Serializer;

public final class LinkDownArgsDeserializer extends CallbackBase<LinkDownArgs>
{
	@Override
	public void deserialize(LinkDownArgs o, String key, String value)
	{
		try
		{
			Serializer.deserializeLinkDownArgsCallback(o, key, value);
		}
		catch (Exception ex) {
		}
	}
}
