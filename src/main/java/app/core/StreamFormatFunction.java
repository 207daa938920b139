/*
 * Zero-argument function that returns a new StreamFormat from Serializer.createStreamFormat, or
 * null if that call throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.Serializer;
import fm.icelink.StreamFormat;

public final class StreamFormatFunction extends EmptyFunction {

    public Object invoke() {
        return getStreamFormat();
    }

    public StreamFormat getStreamFormat() {
        StreamFormat streamFormat = null;
        try {
            streamFormat = Serializer.createStreamFormat();
        } catch (Exception ex) { }
        return streamFormat;
    }
}
