package app.core;

import java.util.HashMap;

import fm.icelink.CreateFailureArgs;
import fm.icelink.Serializer;

public final class CreateFailureArgsSerializeCallback extends SerializeCallback<CreateFailureArgs> {
    @Override
    public void serialize(CreateFailureArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCreateFailureArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
