/*
 * Deserialization callback that hands each field name and raw value text for a
 * DataChannelReceiveArgs to Serializer; an Exception is discarded, so the caller moves on to the
 * next field.
 */
package app.core;

import fm.icelink.webrtc.DataChannelReceiveArgs;
import fm.icelink.webrtc.Serializer;

public final class DataChannelReceiveCallback extends CallbackBase<DataChannelReceiveArgs> {
    @Override
    public void onDeserialized(DataChannelReceiveArgs obj, String name, String value) {
        try {
            Serializer.deserializeDataChannelReceiveArgsCallback(obj, name, value);
        }
        catch (Exception __er) {
        }
    }
} // DataChannelReceiveCallback
