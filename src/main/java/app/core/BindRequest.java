package app.core;

import fm.SingleAction;
import fm.websync.Extensible;
import fm.websync.Record;

/**
 * Arguments of a bind: the records, and the success and failure callbacks.
 */
public class BindRequest extends ExtensibleBase {
    private Record[] records;
    private SingleAction<RecordSuccessArgs> onSuccess;
    private SingleAction<RecordListArgs> onFailure;

    public BindRequest(Record[] records) {
        super();
        this.records = Extensible.sharedSetRecords(records);
    }

    public Record[] getRecords() {
        return Extensible.sharedGetRecords(records);
    }

    public SingleAction<RecordSuccessArgs> getMediaHandler() {
        return onSuccess;
    }

    public void setMediaHandler(SingleAction<RecordSuccessArgs> value) {
        onSuccess = value;
    }

    public SingleAction<RecordListArgs> getDataHandler() {
        return onFailure;
    }

    public void setDataHandler(SingleAction<RecordListArgs> value) {
        onFailure = value;
    }
}
