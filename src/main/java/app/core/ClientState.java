package app.core;

import fm.websync.Record;

import java.util.HashMap;

/**
 * The client that sent a notification: its ID and bound records.
 */
public class ClientState extends SerializableBase {
    private OptionalValue identifier = new OptionalValue();
    private HashMap<String, Record> records;

    public OptionalValue getIdentifier() {
        return identifier;
    }

    public void setIdentifier(OptionalValue value) {
        identifier = value;
        super.setIsDirty(true);
    }

    public HashMap<String, Record> getRecords() {
        return records;
    }

    public void setRecords(HashMap<String, Record> value) {
        records = value;
        super.setIsDirty(true);
    }
}
