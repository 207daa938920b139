/*
 * Fills a CreateFailureArgs one field at a time through Serializer. An exception on any field is
 * swallowed, so that field is skipped.
 */
package app.core;

import fm.icelink.CreateFailureArgs;
import fm.icelink.Serializer;

public final class CreateFailureArgsDeserializer extends CallbackBase<CreateFailureArgs>
{
	@Override
	public void deserialize(CreateFailureArgs obj, String fieldName, String fieldValue)
	{
		try
		{
			Serializer.deserializeCreateFailureArgsCallback(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
