/*
 * Serializes a DataChannelInfo into the given string map through the icelink Serializer; any
 * exception is caught and ignored, so failures never reach the caller.
 */
package app.core;

import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

public final class DataChannelInfoCallback extends SerializeCallback<DataChannelInfo>
{
    @Override
    public void serialize(DataChannelInfo instance, HashMap<String, String> data)
    {
        try {
            Serializer.serializeDataChannelInfoCallback(instance, data);
        }
        catch (Exception ignored) {
        }
    }
}
