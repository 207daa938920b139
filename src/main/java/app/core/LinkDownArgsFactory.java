/*
 * When invoked, creates empty link down arguments through the library serializer. If creation
 * throws, it returns null instead of the exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.LinkDownArgs;
import fm.icelink.Serializer;

public final class LinkDownArgsFactory extends EmptyFunction<LinkDownArgs>
{
	@Override
	public LinkDownArgs invoke()
	{
		return create();
	}

	public LinkDownArgs create()
	{
		try
		{
			return Serializer.createLinkDownArgs();
		}
		catch (Exception ex) {
			return null;
		}
	}
}
