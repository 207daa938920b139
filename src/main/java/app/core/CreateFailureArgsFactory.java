/*
 * Supplies new CreateFailureArgs from Serializer for generic parsing. invoke delegates to create,
 * which returns null instead of throwing when creation fails.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CreateFailureArgs;
import fm.icelink.Serializer;

public final class CreateFailureArgsFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}

	public CreateFailureArgs create()
	{
		try
		{
			return Serializer.createCreateFailureArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
