/*
 * Serializes a ReliableDataReceiveArgs into the given string map through the icelink Serializer;
 * any exception from that call is caught and ignored, so the caller never sees it.
 */
package app.core;

import fm.icelink.webrtc.ReliableDataReceiveArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class ReliableDataReceiveArgsCallback extends SerializeCallback<ReliableDataReceiveArgs>
{
    @Override
    public void serialize(ReliableDataReceiveArgs instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeReliableDataReceiveArgsCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
