/*
 * Serializes a ReliableDataChannel into the given string map through the icelink Serializer; any
 * exception is caught and ignored, so the caller is never told of a failure.
 */
package app.core;

import fm.icelink.webrtc.ReliableDataChannel;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class ReliableDataChannelCallback extends SerializeCallback<ReliableDataChannel>
{
    @Override
    public void serialize(ReliableDataChannel instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeReliableDataChannelCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
