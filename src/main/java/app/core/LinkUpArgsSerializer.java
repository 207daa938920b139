/*
 * Serialization callback that writes LinkUpArgs into the given string map through the library
 * serializer, and ignores any exception, so a failed serialization raises nothing to the caller.
 */
package app.core;

import fm.icelink.LinkUpArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class LinkUpArgsSerializer extends SerializeCallback<LinkUpArgs> {
    @Override public void serialize(final LinkUpArgs linkUpArgs, HashMap<String, String> serialization) {
        try {
            Serializer.serializeLinkUpArgsCallback(linkUpArgs, serialization);
        } catch(Exception ignored) {}
    }
}
