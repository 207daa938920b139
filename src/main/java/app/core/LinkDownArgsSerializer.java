/*
 * Writes LinkDownArgs into the given string map via the icelink Serializer, ignoring any exception
 * the write throws.
 */
package app.core;

import fm.icelink.LinkDownArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class LinkDownArgsSerializer extends SerializeCallback<LinkDownArgs>
{
	@Override
	public void serialize(LinkDownArgs args, HashMap<String, String> fields)
	{
		try
		{
			Serializer.serializeLinkDownArgsCallback(args, fields);
		}
		catch (Exception e) {}
	}
}
