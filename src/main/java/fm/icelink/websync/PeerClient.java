package fm.icelink.websync;

import fm.websync.Record;

import java.util.HashMap;

/**
 * A remote conference member: its instance ID and the records it has bound.
 */
public class PeerClient {
private final String __instanceId;
private final HashMap<String, Record> __boundRecords;

public PeerClient(String instanceId, HashMap<String, Record> boundRecords)
{
    __instanceId = instanceId;
    __boundRecords = boundRecords;
}

public String getInstanceId()
{
    return __instanceId;
}

public HashMap<String, Record> getBoundRecords()
{
    return __boundRecords;
}

}
