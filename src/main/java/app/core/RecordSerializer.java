package app.core;

import fm.websync.Record;

import java.util.HashMap;

/**
 * Writes the object's fields.
 */
final class RecordSerializer extends SerializeCallback<Record>
{
	@Override
	public void serialize(Record obj, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeRecord(obj, fields);
		}
		catch (Exception e) {
			// Exceptions are dropped, leaving fields only partly written.
		}
	}
}
