/*
 * Routes Stream deserialization callbacks to Serializer.deserializeStreamCallback and swallows any
 * Exception; overriding onDeserialized bypasses the base deserialize.
 */
package app.core;

import fm.icelink.Serializer;
import fm.icelink.Stream;

public final class StreamDeserializer extends CallbackBase<Stream> {
    @Override
    public void onDeserialized(Stream stream, String json, String callback) {
        try {
            Serializer.deserializeStreamCallback(stream, json, callback);
        } catch (Exception ignored) {
        }
    }
}
