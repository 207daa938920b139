/*
 * Writes a DataChannelReceiveArgs into the given string map through the icelink Serializer; any
 * exception from that call is caught and ignored, so the caller sees no failure.
 */
package app.core;

import fm.icelink.webrtc.DataChannelReceiveArgs;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class DataChannelReceiveArgsCallback extends SerializeCallback<DataChannelReceiveArgs>
{
    @Override
    public void serialize(DataChannelReceiveArgs instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeDataChannelReceiveArgsCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
