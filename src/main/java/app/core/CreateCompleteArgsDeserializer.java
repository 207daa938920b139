/*
 * Fills a CreateCompleteArgs one field at a time through Serializer. An exception on any field is
 * swallowed, so that field is skipped.
 */
package app.core;

import fm.icelink.CreateCompleteArgs;
import fm.icelink.Serializer;

public final class CreateCompleteArgsDeserializer extends CallbackBase<CreateCompleteArgs>
{
	@Override
	public void deserialize(CreateCompleteArgs obj, String fieldName, String fieldValue)
	{
		try
		{
			Serializer.deserializeCreateCompleteArgsCallback(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
