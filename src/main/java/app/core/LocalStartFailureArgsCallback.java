/*
 * Serializes a LocalStartFailureArgs into the given string map through the icelink Serializer; any
 * exception is caught and ignored, so the caller is never told of a failure.
 */
package app.core;

import fm.icelink.webrtc.LocalStartFailureArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class LocalStartFailureArgsCallback extends SerializeCallback<LocalStartFailureArgs>
{
    @Override
    public void serialize(LocalStartFailureArgs instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeLocalStartFailureArgsCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
