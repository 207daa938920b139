/*
 * Serialization callback that writes link init arguments into the given string map through the
 * library serializer. Any exception the serializer throws is swallowed.
 */
package app.core;

import fm.icelink.LinkInitArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class LinkInitArgsSerializer extends SerializeCallback<LinkInitArgs>
{
	@Override
	public void serialize(LinkInitArgs o, HashMap<String, String> destination)
	{
		try
		{
			Serializer.serializeLinkInitArgsCallback(o, destination);
		}
		catch (Exception ex) {
		}
	}
}
