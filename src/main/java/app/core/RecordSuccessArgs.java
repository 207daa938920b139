/*
 * Success arguments that carry an array of records, returned through Extensible.sharedGetRecords,
 * plus a dirty flag with a setter.
 */
package app.core;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;
import fm.websync.Record;

public class RecordSuccessArgs extends BaseSuccessArgs
{
	
	public void setDirty(boolean value) {
		dirty = value;
	}
	private boolean dirty;
	public Record[] records;
	
	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(records);
	}

}
