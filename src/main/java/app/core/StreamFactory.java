/*
 * Creates a fresh Stream through Serializer.createStream each time it is invoked, and returns null
 * instead of propagating any Exception from creating it.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.Serializer;
import fm.icelink.Stream;

public final class StreamFactory extends EmptyFunction<Stream> {
    @Override
    public Stream invoke() {
        return create();
    }

    public Stream create() {
        try {
            final Stream result = Serializer.createStream();
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }
}
