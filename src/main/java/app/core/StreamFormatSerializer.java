package app.core;

import java.util.HashMap;

import fm.icelink.StreamFormat;
import fm.icelink.Serializer;

public final class StreamFormatSerializer extends SerializeCallback<StreamFormat> {
    @Override
    public void serialize(StreamFormat obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeStreamFormatCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
