package app.core;

import fm.icelink.Stream;
import fm.icelink.Serializer;

public final class StreamArrayDeserializer extends CallbackBase<Stream> {
    @Override
    public void deserialize(Stream obj, String key, String value) {
        // Exceptions from the serializer are swallowed, so a failing field is skipped.
        try {
            Serializer.deserializeStreamCallback(obj, key, value);
        } catch (Exception ex) {
        }
    }
}
