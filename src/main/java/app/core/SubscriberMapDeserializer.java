/*
 * Puts each JSON field into the name-to-ClientSession-array map through putEntry. Any exception
 * skips that field.
 */
package app.core;

import java.util.HashMap;

final class SubscriberMapDeserializer extends CallbackBase<HashMap<String, ClientSession[]>>
{
	@Override
	public void deserialize(HashMap<String, ClientSession[]> obj, String fieldName, String fieldValue)
	{
		try
		{
			SubscriberJsonParser.putEntry(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
