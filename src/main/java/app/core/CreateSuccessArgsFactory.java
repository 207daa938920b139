/*
 * No-argument factory whose invoke forwards to create, which returns a new CreateSuccessArgs from
 * the icelink Serializer, or null if that throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CreateSuccessArgs;
import fm.icelink.Serializer;

public final class CreateSuccessArgsFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return this.create();
	}

	public CreateSuccessArgs create()
	{
		try
		{
			return Serializer.createCreateSuccessArgs();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
