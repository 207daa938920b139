package app.core;

import java.util.HashMap;

import fm.icelink.Stream;
import fm.icelink.Serializer;

public final class StreamSerializeCallback extends SerializeCallback<Stream> {
    @Override
    public void serialize(Stream obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeStreamCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
