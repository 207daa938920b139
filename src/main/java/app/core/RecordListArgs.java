package app.core;

import fm.websync.Record;

/**
 * Callback arguments that carry records on top of ErrorResult.
 */
public class RecordListArgs extends ErrorResult
{
	
	public void setDirty(boolean value) {
		dirty = value;
	}
	private boolean dirty;
	public Record[] records;

}
