/*
 * Supplies new CreateCompleteArgs from Serializer for generic parsing. invoke delegates to create,
 * which returns null instead of throwing when creation fails.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CreateCompleteArgs;
import fm.icelink.Serializer;

public final class CreateCompleteArgsFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}

	public CreateCompleteArgs create()
	{
		try
		{
			return Serializer.createCompleteCreateCompleteArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
