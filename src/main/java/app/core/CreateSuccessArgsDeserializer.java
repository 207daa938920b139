/*
 * Applies one name/value pair to CreateSuccessArgs through the icelink Serializer; any exception
 * is swallowed, so a bad field is skipped silently.
 */
package app.core;

import fm.icelink.CreateSuccessArgs;
import fm.icelink.Serializer;

public final class CreateSuccessArgsDeserializer extends CallbackBase<CreateSuccessArgs>
{
	@Override
	public void deserialize(CreateSuccessArgs args, String name, String value)
	{
		try
		{
			Serializer.deserializeCreateSuccessArgsCallback(args, name, value);
		}
		catch (Exception ex) {}
	}
}
