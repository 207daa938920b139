/*
 * Per-key deserialization callback that forwards each key and value for link candidate arguments
 * to the library serializer and ignores any exception it throws.
 */
package app.core;

import fm.icelink.LinkCandidateArgs;
import fm.icelink.Serializer;

public final class LinkCandidateArgsDeserializer extends CallbackBase<LinkCandidateArgs>
{
	@Override
	public void deserialize(LinkCandidateArgs o, String key, String value)
	{
		try
		{
			Serializer.deserializeLinkCandidateArgsCallback(o, key, value);
		}
		catch (Exception ex) {
		}
	}
}
