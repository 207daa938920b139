package app.core;

import fm.websync.Record;

import java.util.HashMap;

/**
 * A client subscribed to a channel: its ID and the records it has bound.
 */
public class ClientSession extends SerializableBase {
    private ParsedToken identifier;
    private HashMap<String, Record> records;

    public ClientSession() {
    }

    public ClientSession(ParsedToken identifier, HashMap<String, Record> records) {
        this.identifier = identifier;
        this.records = records;
    }

    public ParsedToken getId() {
        return identifier;
    }

    public void setIdentifier(ParsedToken value) {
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

    public static ClientSession parse(String json) {
        return BayeuxCodec.parseClientSession(json);
    }

    public static ClientSession[] parseArray(String json) {
        return BayeuxCodec.parseClientSessions(json);
    }
}
