package app.core;

import fm.EmptyFunction;
import fm.icelink.Stream;
import fm.icelink.Serializer;

public final class StreamArrayFactory extends EmptyFunction<Stream> {
    @Override
    public Stream invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.createStream();
        } catch (Exception ex) {
            return null;
        }
    }
}
