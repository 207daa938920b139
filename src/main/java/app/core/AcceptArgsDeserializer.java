/*
 * Fills an AcceptArgs one field at a time through Serializer. An exception on any field is
 * swallowed and that field is skipped.
 */
package app.core;

import fm.icelink.AcceptArgs;
import fm.icelink.Serializer;

public final class AcceptArgsDeserializer extends CallbackBase<AcceptArgs>
{
	@Override
	public void deserialize(AcceptArgs obj, String fieldName, String fieldValue)
	{
		try
		{
			Serializer.deserializeAcceptArgsCallback(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
