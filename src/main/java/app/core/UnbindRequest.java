package app.core;

import fm.SingleAction;
import fm.websync.Extensible;
import fm.websync.Record;

/**
 * Arguments of a unbind: the records, and the success and failure callbacks.
 */
public class UnbindRequest extends ExtensibleBase {
    private Record[] records;
    private SingleAction<RecordSuccessArgs> onSuccess;
    private SingleAction<RecordListArgs> onFailure;

    public UnbindRequest(Record[] records) {
        super();
        this.records = Extensible.sharedSetRecords(records);
    }

    public Record[] getRecords() {
        return Extensible.sharedGetRecords(records);
    }

    public SingleAction<RecordSuccessArgs> getIceHandler() {
        return onSuccess;
    }

    public void setIceHandler(SingleAction<RecordSuccessArgs> value) {
        onSuccess = value;
    }

    public SingleAction<RecordListArgs> getPeerHandler() {
        return onFailure;
    }

    public void setPeerHandler(SingleAction<RecordListArgs> value) {
        onFailure = value;
    }
}
