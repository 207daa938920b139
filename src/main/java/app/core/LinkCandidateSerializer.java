/*
 * Writes LinkCandidateArgs into the given string map via the icelink Serializer; exceptions are
 * swallowed, so failures are invisible to callers.
 */
package app.core;

import fm.icelink.LinkCandidateArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class LinkCandidateSerializer extends SerializeCallback<LinkCandidateArgs>
{
	@Override
	public void serialize(LinkCandidateArgs args, HashMap<String, String> fields)
	{
		try
		{
			Serializer.serializeLinkCandidateArgsCallback(args, fields);
		}
		catch (Exception e)
		{
		}
	}
}
