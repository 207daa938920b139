package app.core;

import fm.EmptyFunction;
import fm.icelink.StreamFormat;
import fm.icelink.Serializer;

public final class StreamFormatFactory extends EmptyFunction<StreamFormat> {
    @Override
    public StreamFormat invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.createStreamFormat();
        } catch (Exception ex) {
            return null;
        }
    }
}
