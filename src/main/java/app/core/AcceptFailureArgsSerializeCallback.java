package app.core;

import java.util.HashMap;

import fm.icelink.AcceptFailureArgs;
import fm.icelink.Serializer;

public final class AcceptFailureArgsSerializeCallback extends SerializeCallback<AcceptFailureArgs> {
    @Override
    public void serialize(AcceptFailureArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeAcceptFailureArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
