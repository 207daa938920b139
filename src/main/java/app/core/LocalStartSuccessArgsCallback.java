/*
 * Serializes a LocalStartSuccessArgs into the given string map through the icelink Serializer; any
 * exception is caught and ignored, so the caller is never told of a failure.
 */
package app.core;

import fm.icelink.webrtc.LocalStartSuccessArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class LocalStartSuccessArgsCallback extends SerializeCallback<LocalStartSuccessArgs>
{
    @Override
    public void serialize(LocalStartSuccessArgs instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeLocalStartSuccessArgsCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
