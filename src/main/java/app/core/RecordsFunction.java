package app.core;

import fm.EmptyFunction;
import fm.websync.Record;

import java.util.HashMap;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class RecordsFunction extends EmptyFunction<HashMap<String, Record>>
{
	@Override
	public HashMap<String, Record> invoke()
	{
		try {
			return BayeuxCodec.newRecordMap();
		}
		catch (Exception e) {
			return null;
		}
	}
}
