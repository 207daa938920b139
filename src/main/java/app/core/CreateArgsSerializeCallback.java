package app.core;

import java.util.HashMap;

import fm.icelink.CreateArgs;
import fm.icelink.Serializer;

public final class CreateArgsSerializeCallback extends SerializeCallback<CreateArgs> {
    @Override
    public void serialize(CreateArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCreateArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
