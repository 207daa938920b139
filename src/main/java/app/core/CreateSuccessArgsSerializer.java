/*
 * Writes CreateSuccessArgs into the given string map via the icelink Serializer; exceptions are
 * swallowed, so the caller cannot tell a write failed.
 */
package app.core;

import fm.icelink.CreateSuccessArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class CreateSuccessArgsSerializer extends SerializeCallback<CreateSuccessArgs>
{
	@Override
	public void serialize(CreateSuccessArgs args, HashMap<String, String> fields)
	{
		try
		{
			Serializer.serializeCreateSuccessArgsCallback(args, fields);
		}
		catch (Exception e) {}
	}
}
