package app.core;

import java.util.HashMap;

import fm.icelink.CreateCompleteArgs;
import fm.icelink.Serializer;

public final class CreateCompleteArgsSerializeCallback extends SerializeCallback<CreateCompleteArgs> {
    @Override
    public void serialize(CreateCompleteArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCreateCompleteArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
