/*
 * Fills a CreateArgs one field at a time through Serializer. An exception on any field is
 * swallowed and that field is skipped.
 */
package app.core;

import fm.icelink.CreateArgs;
import fm.icelink.Serializer;

public final class CreateArgsDeserializer extends CallbackBase<CreateArgs>
{
	@Override
	public void deserialize(CreateArgs obj, String fieldName, String fieldValue)
	{
		try
		{
			Serializer.deserializeCreateArgsCallback(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
