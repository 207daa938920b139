package app.core;

import fm.EmptyFunction;
import fm.websync.Record;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class RecordListFunction extends EmptyFunction<Record>
{
	@Override
	public Record invoke()
	{
		try {
			return BayeuxCodec.newRecord();
		}
		catch (Exception e) {
			return null;
		}
	}
}
