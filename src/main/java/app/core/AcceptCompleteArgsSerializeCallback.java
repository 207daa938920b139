package app.core;

import java.util.HashMap;

import fm.icelink.AcceptCompleteArgs;
import fm.icelink.Serializer;

public final class AcceptCompleteArgsSerializeCallback extends SerializeCallback<AcceptCompleteArgs> {
    @Override
    public void serialize(AcceptCompleteArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeAcceptCompleteArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
