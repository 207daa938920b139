package app.core;

import fm.websync.Record;

import java.util.HashMap;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class RecordMapDeserializer extends CallbackBase<HashMap<String, Record>>
{
	@Override
	public void deserialize(HashMap<String, Record> obj, String name, String value)
	{
		try {
			BayeuxCodec.putRecord(obj, name, value);
		}
		catch (Exception e) {}
	}
}
