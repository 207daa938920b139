package app.core;

import fm.websync.Record;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class RecordListDeserializer extends CallbackBase<Record>
{
	@Override
	public void deserialize(Record obj, String name, String value)
	{
		try {
			BayeuxCodec.applyRecordField(obj, name, value);
		}
		catch (Exception e) {}
	}
}
