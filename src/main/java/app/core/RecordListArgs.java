package app.core;

import fm.websync.Record;

/**
 * Callback arguments that carry records on top of FailableArgs.
 */
public class RecordListArgs extends FailableArgs
{
	
	public void setDirty(boolean value) {
		dirty = value;
	}
	private boolean dirty;
	public Record[] records;

}
