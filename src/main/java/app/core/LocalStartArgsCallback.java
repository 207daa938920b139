/*
 * Serializes a LocalStartArgs into the given string map through the icelink Serializer; any
 * exception is caught and ignored, so the caller is never told of a failure.
 */
package app.core;

import fm.icelink.webrtc.LocalStartArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class LocalStartArgsCallback extends SerializeCallback<LocalStartArgs>
{
    @Override
    public void serialize(LocalStartArgs instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeLocalStartArgsCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
