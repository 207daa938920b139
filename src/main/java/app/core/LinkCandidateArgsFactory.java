/*
 * When invoked, creates empty link candidate arguments through the library serializer. If creation
 * throws, it returns null instead of propagating the exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.Serializer;

public final class LinkCandidateArgsFactory extends EmptyFunction<LinkCandidateArgs>
{
	@Override
	public LinkCandidateArgs invoke()
	{
		return create();
	}

	public LinkCandidateArgs create()
	{
		try
		{
			return Serializer.createLinkCandidateArgs();
		}
		catch (Exception ex) {
			return null;
		}
	}
}
